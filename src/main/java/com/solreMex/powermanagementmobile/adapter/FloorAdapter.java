/*
 * Lists floors as radio-button rows in a picker dialog. A checked-state change stores the floor's
 * description and id in PowerRoomActivity, clears the room and group choices and all room details,
 * and closes the dialog. The location and building selections are left as they were.
 * resetRoomDetails does the clearing of the room labels, the room info object and the toggle
 * image.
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
import com.solreMex.powermanagementmobile.model.FloorModel;
import com.solreMex.powermanagementmobile.utils.PMMUtils;

import java.util.ArrayList;

public class FloorAdapter extends ArrayAdapter<FloorModel> {
	ArrayList<FloorModel> arrFlr;
	Context mContext;
	/**
	 * The holder is kept in a field and overwritten on each getView call, so it is valid only
	 * during that call.
	 */
	ViewHolder vHolder;
	/**
	 * This is the picker dialog holding the list; it closes after a pick.
	 */
	Dialog dialog;
	/**
	 * This activity holds the search labels, selected ids and room detail views that a pick
	 * updates.
	 */
	PowerRoomActivity model;

	public FloorAdapter(Context context, int resource,
			ArrayList<FloorModel> objects, Dialog alert, PowerRoomActivity model) {
		super(context, resource, objects);
		arrFlr = objects;
		mContext = context;
		dialog = alert;
		this.model = model;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated and its radio button cached in the tag; a recycled row reads the
		// holder back instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search, null);

			vHolder = new ViewHolder();
			vHolder.rdb_pText = (RadioButton) convertView
					.findViewById(R.id.rdb_pText);
			vHolder.rdb_pText.setTypeface(PMMUtils.assignTypeFaceSans(mContext));

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// If the entry is null, a recycled row keeps its previous text and listener.
		final FloorModel item = arrFlr.get(position);

		if (item != null) {

			// The listener is replaced on every bind, so the callback captures this position's
			// floor and not one from a recycled row.
			vHolder.rdb_pText.setText(item.getFloorDesc());

			// Fires on either checked-state change; isChecked is not read.
			vHolder.rdb_pText
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							model.getTvFlrSearch()
									.setText(item.getFloorDesc());
							model.setFlrId(item.getFloorId());
							// Group and room sit below the floor, so their labels are blanked,
							// while the building label and id are kept.
							model.getTvGrpSearch().setText("");
							model.getTvRmSearch().setText("");
							resetRoomDetails();
							// The room id is a String and is cleared to "", while the numeric
							// group id goes back to 0.
							model.setRmId("");
							model.setGrpId(0);
							// The dialog closes only after the activity's state matches the new
							// floor.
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
	public void resetRoomDetails() {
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
