/*
 * Lists buildings as radio-button rows inside a picker dialog, and writes the chosen building into
 * the hosting PowerRoomActivity when a row's checked state changes. The choice blanks the floor,
 * room and group selections and all room details, so nothing tied to the earlier building stays
 * shown, and then the dialog closes. resetRoomDetails does the clearing of room labels, the room
 * info object and the toggle image, and the row listener calls it.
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
import com.solreMex.powermanagementmobile.model.BuildingModel;
import com.solreMex.powermanagementmobile.utils.PMMUtils;

import java.util.ArrayList;

public class BuildingAdapter extends ArrayAdapter<BuildingModel> {
	/**
	 * This is the same list handed to the superclass, so positions in getView match the row count
	 * ArrayAdapter reports.
	 */
	ArrayList<BuildingModel> arrBldg;
	Context mContext;
	/**
	 * The holder of the row being bound is kept in a field and overwritten on each getView call,
	 * so it only means something during that call.
	 */
	ViewHolder vHolder;
	/**
	 * This is the picker dialog that contains this list; it is dismissed once a building is
	 * picked.
	 */
	Dialog dialog;
	/**
	 * This activity owns the search labels, selected ids and room detail views that the listener
	 * writes to.
	 */
	PowerRoomActivity model;
	

	public BuildingAdapter(Context context, int resource,
			ArrayList<BuildingModel> objects, Dialog alert, PowerRoomActivity model) {
		super(context, resource, objects);
		arrBldg = objects;
		mContext = context;
		dialog = alert;
		this.model = model;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated and its radio button looked up once; a recycled row gets the
		// cached holder back from its tag and skips findViewById.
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

		// A null entry leaves a recycled row showing the text and listener it last had.
		final BuildingModel item = arrBldg.get(position);

		if (item != null) {
			// The listener is set again on every bind and replaces the one left on a recycled row,
			// so the callback always uses this position's item.
			vHolder.rdb_pText.setText(item.getBuildingName());

			// Fires on either checked-state change; isChecked is not read.
			vHolder.rdb_pText
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							model.getTvBldgSearch().setText(
									item.getBuildingName());
							model.setBldgId(item.getBuildingId());
							// Floor, room and group belong to the old building, so their labels
							// are blanked; below, their ids are reset to 0, or to "" for the
							// String room id.
							model.getTvFlrSearch().setText("");
							model.getTvRmSearch().setText("");
							model.getTvGrpSearch().setText("");
							resetRoomDetails();
							model.setFlrId(0);
							model.setRmId("");
							model.setGrpId(0);
							// The dialog is dismissed last, after the activity's ids and labels
							// agree with the new building.
							dialog.dismiss();
						}
					});

		}

		return convertView;
	}

	/**
	 * Blanks the eight room detail labels, empties each field of the activity's room info object
	 * and sets the toggle image to the _diabled drawable.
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
