/*
 * Lists locations as radio-button rows in a picker dialog, and a location is the top level of the
 * selection chain. A checked-state change stores the location's id and name in PowerRoomActivity,
 * then blanks and enables the building, floor, room and group search labels. It also resets their
 * ids and clears all room details before closing the dialog. resetRoomDetails does the clearing of
 * the room labels, the room info object and the toggle image.
 */
package com.solreMex.powermanagementmobile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.solreMex.powermanagementmobile.PowerRoomActivity;
import com.solreMex.powermanagementmobile.R;
import com.solreMex.powermanagementmobile.model.LocationModel;
import com.solreMex.powermanagementmobile.utils.PMMUtils;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<LocationModel> {
	ArrayList<LocationModel> arrLocs;
	Context mContext;
	/**
	 * The holder is stored in a field and overwritten on each getView call, so it is only valid
	 * within that call.
	 */
	ViewHolder vHolder;
	/**
	 * This is the picker dialog that contains this list; a pick dismisses it.
	 */
	Dialog dialog;
	/**
	 * This activity holds the location id, the lower-level search labels and ids, and the room
	 * detail views.
	 */
	PowerRoomActivity model;

	public LocationAdapter(Context context, int resource,
			ArrayList<LocationModel> objects, Dialog alert,
			PowerRoomActivity model) {
		super(context, resource, objects);
		arrLocs = objects;
		mContext = context;
		dialog = alert;
		this.model = model;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated and its radio button cached in the tag; a recycled row reuses that
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search, null);

			vHolder = new ViewHolder();
			vHolder.rdb_pText = (RadioButton) convertView.findViewById(R.id.rdb_pText);
			vHolder.rdb_pText.setTypeface(PMMUtils.assignTypeFaceSans(mContext));

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// If the entry is null, a recycled row keeps whatever text and listener it had before.
		final LocationModel item = arrLocs.get(position);

		if (item != null) {
			// The listener is set again on each bind, so the callback captures this position's
			// location and not a recycled row's.
			vHolder.rdb_pText.setText(item.getLocationName());

			// Fires on either checked-state change; isChecked is not read.
			vHolder.rdb_pText
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The location id is written before the labels, then every lower level
							// is reset.
							model.setLocId(item.getLocationId());
							model.getTvLocSearch().setText(
									item.getLocationName());
							model.getTvBldgSearch().setText("");
							// Of the pickers shown, only this one also enables each lower search
							// label again after blanking it.
							model.getTvBldgSearch().setEnabled(true);
							model.getTvFlrSearch().setText("");
							model.getTvFlrSearch().setEnabled(true);
							model.getTvRmSearch().setText("");
							model.getTvRmSearch().setEnabled(true);
							model.getTvGrpSearch().setText("");
							model.getTvGrpSearch().setEnabled(true);
							resetRoomDetails();
							// Numeric ids go back to 0 and the String room id to "", matching the
							// blanked labels above.
							model.setBldgId(0);
							model.setFlrId(0);
							model.setRmId("");
							model.setGrpId(0);
							// The dialog closes after all levels below the location have been
							// reset.
							dialog.dismiss();
						}
					});

		}

		return convertView;
	}
	
	
	/**
	 * Blanks the eight room detail labels, empties each field of the room info object and sets the
	 * toggle image to the _diabled drawable.
	 */
	public void resetRoomDetails()
	{
		model.getTvClkOut().setText("");
		model.getTvClkIn().setText("");
		model.getTvCurSched().setText("");
		model.getTvTchName().setText("");
		model.getTvModName().setText("");
		model.getTvBioName().setText("");
		model.getTvBioIp().setText("");
		model.getTvModIp().setText("");
		model.getArrRmInfo().setClockIn("");
		model.getArrRmInfo().setClockOut("");
		model.getArrRmInfo().setCurrentSchedule("");
		model.getArrRmInfo().setTeacherName("");
		model.getArrRmInfo().setModuleName("");
		model.getArrRmInfo().setBiometric("");
		model.getArrRmInfo().setStatus("");
		model.getArrRmInfo().setBiometricIp("");
		model.getArrRmInfo().setRoomName("");
		model.getArrRmInfo().setBiometric("");
		model.getArrRmInfo().setTeacherImage("");
		model.getArrRmInfo().setRoomId("");
		model.getArrRmInfo().setRelayId("");
		model.getArrRmInfo().setModuleIP("");
		model.getIvToggle().setImageResource(R.drawable._diabled);
	}

	/**
	 * Caches the row's radio button in the row's tag.
	 */
	public class ViewHolder {
		RadioButton rdb_pText;
	}

}
