/*
 * Shows each building's name with On and Off buttons. Either button opens a confirmation dialog,
 * and confirming sends one web request that switches all rooms of that building on (status 1) or
 * off (status 2). The dialog's message area, progress and verify layouts and progress bar are
 * stored in public static fields each time a dialog opens, so any class can reach the latest
 * dialog's views. PowerMainActivity.buildingShowing is raised when the dialog opens, and only the
 * No button lowers it here.
 */
package com.solreMex.powermanagementmobile.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solreMex.powermanagementmobile.PowerMainActivity;
import com.solreMex.powermanagementmobile.R;
import com.solreMex.powermanagementmobile.model.BuildingModel;
import com.solreMex.powermanagementmobile.utils.PMMUtils;
import com.solreMex.powermanagementmobile.utils.WebApiUtils;

import java.util.ArrayList;

public class BuildingListAdapter extends ArrayAdapter<BuildingModel> {
	ArrayList<BuildingModel> arrBldg;
	Context mContext;
	ViewHolder vHolder;

	PowerMainActivity model;
	/**
	 * OnOffBuildings replaces this on every call, so only the most recent dialog can be reached
	 * through it.
	 */
	public static Dialog dialog;
	public static TextView tvExec;
	public static LinearLayout lnrProg, lnrVerify;
	/**
	 * The private "Server" preferences are read when Yes is pressed, so the request uses the
	 * server address stored at that moment.
	 */
	SharedPreferences pref;
	public static ProgressBar pbRooms;
	public static int type = 0;

	public BuildingListAdapter(Context context, int resource,
			ArrayList<BuildingModel> objects) {
		super(context, resource, objects);
		arrBldg = objects;
		mContext = context;
		pref = mContext.getSharedPreferences("Server", Context.MODE_PRIVATE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A row is inflated and its three views looked up only once; a recycled row gets them back
		// from the holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_building, null);
			vHolder = new ViewHolder();
			vHolder.tvBuilding = (TextView) convertView
					.findViewById(R.id.tvBuilding);
			vHolder.btnOn = (Button) convertView.findViewById(R.id.btnOn);
			vHolder.btnOff = (Button) convertView.findViewById(R.id.btnOff);

			vHolder.tvBuilding
					.setTypeface(PMMUtils.assignTypeFaceSans(mContext));

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		final BuildingModel item = arrBldg.get(position);

		if (item != null) {

			vHolder.tvBuilding.setText(item.getBuildingName());

			// Listeners are attached again on every bind, so a recycled row acts on its current
			// building; On passes status 1 and Off passes 2.
			vHolder.btnOn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnOffBuildings(1, item.getBuildingId(),
							item.getBuildingName());

				}

			});

			vHolder.btnOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnOffBuildings(2, item.getBuildingId(),
							item.getBuildingName());

				}

			});

		}

		return convertView;
	}

	/**
	 * Builds and shows a confirmation dialog for one building. A status of 1 chooses the turn-on
	 * message and any other value the turn-off message, and the status is sent to the server
	 * unchanged.
	 */
	@SuppressLint("InflateParams")
	private void OnOffBuildings(final int status, final long buildingid,
			String buildingName) {
		// The flag is raised before the dialog exists and stays raised until No is pressed.
		PowerMainActivity.buildingShowing = true;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_master, null);

		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		// The dialog can't be cancelled, so back presses and outside taps leave it open; here only
		// No dismisses it.
		dialog.setCancelable(false);
		// The window size is set after setContentView so the dialog spans the screen width and
		// wraps its content height.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		Button btnYes = (Button) v.findViewById(R.id.btnYes);
		Button btnNo = (Button) v.findViewById(R.id.btnNo);
		TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg);
		// These assignments overwrite the static references that point to any earlier dialog's
		// views.
		lnrProg = (LinearLayout) v.findViewById(R.id.lnrProg);
		lnrVerify = (LinearLayout) v.findViewById(R.id.lnrVerify);
		tvExec = (TextView) v.findViewById(R.id.tvExec);
		pbRooms = (ProgressBar) v.findViewById(R.id.pbRooms);

		if (status == 1) {
			tvMsg.setText("Are you sure you want to turn on all rooms in "
					+ buildingName + " ?");
		} else {
			tvMsg.setText("Are you sure you want to turn off all rooms in "
					+ buildingName + " ?");
		}

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// For example, status 2 and building 7 give
				// <server>/api/MobileApi/OnOffBuildings?status=2&buildingId=7&uId=<device serial>.
				// Build.SERIAL gives the device's hardware serial, and "33" is passed to
				// WebApiUtils.WebCall as is; this handler neither dismisses the dialog nor lowers
				// buildingShowing.
				String url = pref.getString("Server", "")
						+ "/api/MobileApi/OnOffBuildings?status=" + status
						+ "&buildingId=" + buildingid + "&uId="
						+ Build.SERIAL; 
				WebApiUtils.WebCall(mContext, url, "33");
			}

		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This lowers the flag raised when the dialog opened, and then closes the dialog.
				PowerMainActivity.buildingShowing = false;
				dialog.dismiss();
			}

		});

		dialog.show();

	}

	/**
	 * Caches the row's name label and its two buttons in the row's tag.
	 */
	public class ViewHolder {
		TextView tvBuilding;
		Button btnOn;
		Button btnOff;
	}

}
