/*
 * Lets a user narrow a room list by location, building, floor and group, view one room's details
 * and switch its device on or off, all through web calls and broadcast replies. Clicks in onClick
 * build URLs from the saved "Server" prefix and the current filter ids, and pass them to
 * WebApiUtils.WebCall with a tag. Replies come back as local broadcasts, and responseReader routes
 * them by CALLTAG into the list fields, a selection dialog or the detail views. Live status
 * changes arrive as broadcasts from a bound PowerSignalR service, and a reconnecting broadcast
 * sends the user back to the login screen. Receivers are built and registered in onStart and
 * unregistered in onStop, so they listen between those two callbacks.
 */
package com.solreMex.powermanagementmobile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreMex.powermanagementmobile.adapter.BuildingAdapter;
import com.solreMex.powermanagementmobile.adapter.FloorAdapter;
import com.solreMex.powermanagementmobile.adapter.GroupAdapter;
import com.solreMex.powermanagementmobile.adapter.LocationAdapter;
import com.solreMex.powermanagementmobile.adapter.RoomAdapter;
import com.solreMex.powermanagementmobile.model.BuildingModel;
import com.solreMex.powermanagementmobile.model.FloorModel;
import com.solreMex.powermanagementmobile.model.GroupModel;
import com.solreMex.powermanagementmobile.model.LocationModel;
import com.solreMex.powermanagementmobile.model.RoomInformationModel;
import com.solreMex.powermanagementmobile.model.RoomModel;
import com.solreMex.powermanagementmobile.utils.PMMUtils;
import com.solreMex.powermanagementmobile.utils.WebApiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PowerRoomActivity extends AppCompatActivity implements View.OnClickListener{
	
	Context mContext = this;
	LocationModel item = new LocationModel();
	/**
	 * Each list holds the last parsed reply for its level and is replaced, not appended to, on
	 * every reply; populateSearch hands the current one to the matching adapter.
	 */
	ArrayList<LocationModel> arrLoc = new ArrayList<LocationModel>(1);
	ArrayList<BuildingModel> arrBldg = new ArrayList<BuildingModel>(1);
	ArrayList<FloorModel> arrFlr = new ArrayList<FloorModel>(1);
	ArrayList<GroupModel> arrGrp = new ArrayList<GroupModel>(1);
	ArrayList<RoomModel> arrRm = new ArrayList<RoomModel>(1);
	/**
	 * Details of the selected room from the tag "22" reply. Its status, room id and relay id drive
	 * the toggle, the refresh and the SignalR matching, and tag "23" replies and SignalR
	 * broadcasts edit its status in place.
	 */
	private RoomInformationModel arrRmInfo = new RoomInformationModel();
	
	
	/**
	 * Filter ids start at 0 and change only through their setters below. Every list URL sends all
	 * ids, so a level not yet chosen goes out as 0.
	 */
	private long locId = 0, bldgId = 0, flrId = 0, grpId = 0;
	private String rmId = "";
	TextView tvResponse;
	Dialog alert;
	ListView lv_pPeriod, lvList;
	
	private TextView tvLocSearch, tvBldgSearch, tvFlrSearch, tvGrpSearch, tvRmSearch, tvHide;
	private LinearLayout lnrFilter;
	private TextView tvClkOut, tvClkIn, tvCurSched, tvTchName, tvModName, tvBioName, tvBioIp,  tvModIp;
	private ImageView ivToggle, ivRefresh;
	
	SharedPreferences pref;
	/**
	 * True only between onServiceConnected and the next unbind; it gates each unbindService call
	 * in this class.
	 */
	boolean mBound = false;
	/**
	 * Records whether lnrFilter is shown; showHideFilter flips it.
	 */
	boolean isOpen = false;
	
	//SignaR
	PowerSignalR PwService;
	BroadcastReceiver responseReader;
	BroadcastReceiver responseSgRReader;
	BroadcastReceiver responseSgCReader;
	
	//SignaR
	private final ServiceConnection mSCon = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// Bound to the SignalR service, cast the IBinder and get the service instance
			PowerSignalR.LocalBinder binder = (PowerSignalR.LocalBinder) service;
			PwService = binder.getService();
			mBound = true;
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Receiver() must run before the register calls because it builds fresh receiver objects;
		// onStop unregisters these same instances before the next onStart replaces them.
		Receiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(responseReader, new IntentFilter("com.powermgt.webrequest"));
		LocalBroadcastManager.getInstance(this).registerReceiver(responseSgRReader, new IntentFilter("com.powermgt.signalr"));
		LocalBroadcastManager.getInstance(this).registerReceiver(responseSgCReader, new IntentFilter("com.powermgt.reconnecting"));
	}
	
	/**
	 * Unregisters the three receivers registered in onStart and drops the service binding if one
	 * is still held.
	 */
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReader);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseSgRReader);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseSgCReader);
		if(mBound) {
			unbindService(mSCon);
			mBound=false;
		}
		super.onStop();
	}
	
	/**
	 * The binding is released when the activity leaves the foreground and requested again in
	 * onResume.
	 */
	protected void onPause() {
		if(mBound) {
			unbindService(mSCon);
			mBound=false;
		}
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
		// mBound is set only in onServiceConnected, so it stays false until that callback has run,
		// and a bind is requested whenever it is still false here.
		if(!mBound) {
			Intent iSignalRService = new Intent();
			iSignalRService.setClass(mContext, PowerSignalR.class);
			bindService(iSignalRService, mSCon, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Builds the three receivers: one for web replies, one for SignalR status events and one for
	 * the reconnecting notice.
	 */
	public void Receiver(){
		responseReader = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Any exception, for example a missing CALLTAG extra or a null status, is caught
				// and printed, so that broadcast changes nothing further.
				try {
					
					// A reply carries either errorResponse or successResponse. An error is shown
					// in a search dialog with srchType 0, which has no title case and no list.
					if(intent.getStringExtra("errorResponse") == null){
						
						// Tags "1" to "4" each parse a JSON array into their level's list and open
						// the selection dialog. They pass "No Data Available" when the array is
						// empty or the body parses to null.
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("1")) {
							Type type = new TypeToken<ArrayList<LocationModel>>(){}.getType();
							Gson gson = new Gson();
							arrLoc= gson.fromJson(intent.getStringExtra("successResponse"), type);
							if(arrLoc != null && arrLoc.size() > 0){
								DialogSearch(1, "");
							}else{
								DialogSearch(1, "No Data Available");
							}
						}
						
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("2")) {
							Type type = new TypeToken<ArrayList<BuildingModel>>(){}.getType();
							Gson gson = new Gson();
							arrBldg= gson.fromJson(intent.getStringExtra("successResponse"), type);
							if(arrBldg != null  && arrBldg.size() > 0){
								DialogSearch(2, "");
							}else{
								DialogSearch(2, "No Data Available");
							}
						}
						
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("3")) {
							Type type = new TypeToken<ArrayList<FloorModel>>(){}.getType();
							Gson gson = new Gson();
							arrFlr= gson.fromJson(intent.getStringExtra("successResponse"), type);
							if(arrFlr != null  && arrFlr.size() > 0){
								DialogSearch(3, "");
							}else{
								DialogSearch(3, "No Data Available");
							}
						}
						
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("4")) {
							Type type = new TypeToken<ArrayList<GroupModel>>(){}.getType();
							Gson gson = new Gson();
							arrGrp= gson.fromJson(intent.getStringExtra("successResponse"), type);
							if(arrGrp != null  && arrGrp.size() > 0){
								DialogSearch(4, "");
							}else{
								DialogSearch(4, "No Data Available");
							}
						}
						
						// Tag "5" opens the room dialog with its search box. A "ROOMSEARCH" tag
						// matches both this block and the tag "25" block below, so it opens a
						// dialog and also refreshes the list.
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("5") ||  intent.getStringExtra("CALLTAG").equalsIgnoreCase("ROOMSEARCH")) {
							Type type = new TypeToken<ArrayList<RoomModel>>(){}.getType();
							Gson gson = new Gson();
							arrRm= gson.fromJson(intent.getStringExtra("successResponse"), type);
							if(arrRm != null  && arrRm.size() > 0){
								DialogSearch(5, "");
							}else{
								DialogSearch(5, "No Data Available");
							}
						}
						
						// Tag "22" answers getRoomDetails; it replaces arrRmInfo whole and fills
						// the detail views.
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("22")) {
							Gson gson = new Gson();
							arrRmInfo= gson.fromJson(intent.getStringExtra("successResponse"), RoomInformationModel.class);
							showRoomDetails();
						}
						
						// Tag "23" answers onOffRooms. Only a body that reads success after its
						// quotes are stripped flips the local status: for example, "1" becomes "2"
						// and shows the off icon, matching the value onOffRooms sent. Any other
						// body leaves the state unchanged.
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("23") ) {
							if(intent.getStringExtra("successResponse").replace("\"", "").equalsIgnoreCase("success")){
								if(arrRmInfo.getStatus().equals("1")){
									ivToggle.setImageResource(R.drawable.ic_off_state);
									arrRmInfo.setStatus("2");
								}else if(arrRmInfo.getStatus().equals("2")){
									ivToggle.setImageResource(R.drawable.ic_on_state);
									arrRmInfo.setStatus("1");
								}
							}
						}
						// Tag "25" answers refreshRooms while the room dialog is open. It reloads
						// the list in the newest dialog, or hides that list and shows "No data
						// available" when nothing matches.
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("25") ||  intent.getStringExtra("CALLTAG").equalsIgnoreCase("ROOMSEARCH")) {
							Type type = new TypeToken<ArrayList<RoomModel>>(){}.getType();
							Gson gson = new Gson();
							arrRm= gson.fromJson(intent.getStringExtra("successResponse"), type);
							if(arrRm != null  && arrRm.size() > 0){
								refreshRoomList();
							}else{
								lvList.setVisibility(View.INVISIBLE);
								tvResponse.setText("No data available");
								tvResponse.setVisibility(View.VISIBLE);
							}
						}
					}else{
						DialogSearch(0, intent.getStringExtra("errorResponse"));
					}
				} catch (Exception e) {e.printStackTrace();}
				
			}
		};
		
		// Applies status pushes only when they name the room now shown; while arrRmInfo has no
		// room id, every push is ignored.
		responseSgRReader = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				try {
					
					if(intent.getStringExtra("errorResponse") == null){
						
						// Tag "1" applies the pushed status and relay id for the shown room
						// regardless of sender. Status "1" shows the on icon, "2" shows the off
						// icon, and other values keep the current icon.
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("1")) {

							if(!TextUtils.isEmpty(arrRmInfo.getRoomId()) && intent.getStringExtra("roomId").equalsIgnoreCase(arrRmInfo.getRoomId())){
								Toast.makeText(mContext, "Status has been changed", Toast.LENGTH_SHORT).show();
								arrRmInfo.setStatus(intent.getStringExtra("status"));
								arrRmInfo.setRelayId(intent.getStringExtra("relayId"));
								if(arrRmInfo.getStatus().equals("1")){
									ivToggle.setImageResource(R.drawable.ic_on_state);
								}else if(arrRmInfo.getStatus().equals("2")){
									ivToggle.setImageResource(R.drawable.ic_off_state);
								}
							}
						}
						
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("2")) {
							// Tag "2" also skips pushes whose uId equals PowerLogInActivity.id,
							// the same uId that onOffRooms sends. This user's own change, already
							// applied by the tag "23" reply, is therefore not announced again.
							if(!TextUtils.isEmpty(arrRmInfo.getRoomId()) && intent.getStringExtra("roomId").equalsIgnoreCase(arrRmInfo.getRoomId()) &&  !intent.getStringExtra("uId").equalsIgnoreCase(PowerLogInActivity.id)){
								Toast.makeText(mContext, "Status has been changed", Toast.LENGTH_SHORT).show();
								arrRmInfo.setStatus(intent.getStringExtra("status"));
								arrRmInfo.setRelayId(intent.getStringExtra("relayId"));
								if(arrRmInfo.getStatus().equals("1")){
									ivToggle.setImageResource(R.drawable.ic_on_state);
								}else if(arrRmInfo.getStatus().equals("2")){
									ivToggle.setImageResource(R.drawable.ic_off_state);
								}
							}
						}
						
					}
				}catch(Exception e){e.printStackTrace();}
			}
		};
		
		// Any reconnecting broadcast opens a dialog that cannot be cancelled, which leaves OK as
		// the only way out.
		responseSgCReader =  new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {

				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = mInflater.inflate(R.layout.dialog_disconnected, null);
				
				final Dialog dialog = new Dialog(mContext);
				dialog.setCancelable(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(v);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				Button btnOk = (Button) v.findViewById(R.id.btnOk);
				btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stops listening and drops the binding before opening the login screen
						// and finishing; responseSgCReader stays registered until onStop runs.
						LocalBroadcastManager.getInstance(PowerRoomActivity.this).unregisterReceiver(responseReader);
						LocalBroadcastManager.getInstance(PowerRoomActivity.this).unregisterReceiver(responseSgRReader);
						if(mBound) {
							unbindService(mSCon);
							mBound=false;
						}
						dialog.dismiss();
						startActivity(new Intent(PowerRoomActivity.this, PowerLogInActivity.class));
						finish();
					}
				});
				dialog.show();
				
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_room);
		initializeComponents();
		
	}
	
	/**
	 * Components Initialize
	 **/
	public void initializeComponents(){
		
		//SignalR
		Intent iSignalRService = new Intent();
		iSignalRService.setClass(mContext, PowerSignalR.class);
		// This first bind is requested from onCreate; onResume requests another if mBound is still
		// false by then.
		bindService(iSignalRService, this.mSCon, Context.BIND_AUTO_CREATE);
		
		//Search Filters
		tvLocSearch = (TextView) findViewById(R.id.tvLocSearch);
		tvLocSearch.setOnClickListener(this);
		tvBldgSearch = (TextView) findViewById(R.id.tvBldgSearch);
		tvBldgSearch.setOnClickListener(this);
		tvFlrSearch = (TextView) findViewById(R.id.tvFlrSearch);
		tvFlrSearch.setOnClickListener(this);
		tvGrpSearch = (TextView) findViewById(R.id.tvGrpSearch);
		tvGrpSearch.setOnClickListener(this);
		tvRmSearch = (TextView) findViewById(R.id.tvRmSearch);
		tvRmSearch.setOnClickListener(this);
		
		tvHide = (TextView) findViewById(R.id.tvHide);
		tvHide.setOnClickListener(this);
		lnrFilter = (LinearLayout) findViewById(R.id.LnrFilter);
		
		//Device status Filter
		tvClkOut = (TextView) findViewById(R.id.tvClkOut);
		tvClkIn = (TextView) findViewById(R.id.tvClkIn);
		tvCurSched =(TextView) findViewById(R.id.tvCurSched);
		 tvTchName = (TextView) findViewById(R.id.tvTchName);
		 tvModName = (TextView) findViewById(R.id.tvModName);
		 tvBioName = (TextView) findViewById(R.id.tvBioName);
		 tvBioIp = (TextView) findViewById(R.id.tvBioIp);
		 tvModIp = (TextView) findViewById(R.id.tvModIp);
		ivToggle = (ImageView) findViewById(R.id.ivToggle);
		ivToggle.setOnClickListener(this);
		ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(this);

		// The "Server" preference holds the base URL that is put in front of every API path; with
		// the empty default, only the path remains.
		pref = mContext.getSharedPreferences("Server", Context.MODE_PRIVATE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives the activity an options menu with no
		// items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// action_settings is consumed with no action; other items go to the superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		
		// Each search click only starts a request; the dialog opens later, when responseReader
		// receives the reply with the same tag.
		String url = "";
		switch(v.getId()){
			case R.id.tvHide :
				showHideFilter();
			 break;
			
			case R.id.tvLocSearch :
				url = pref.getString("Server", "")
						+ "/api/MobileApi/GetLocations";
				WebApiUtils.WebCall(mContext, url, "1");  
				break;
				
			case R.id.tvBldgSearch :
				url = pref.getString("Server", "")
						+ "/api/MobileApi/GetBuildings?LocId=" + locId;
				WebApiUtils.WebCall(mContext, url, "2");  
				break;
			
			case R.id.tvFlrSearch :
				// With locId 3 and no building chosen yet, this sends GetFloors?LocId=3&bldgId=0.
				url = pref.getString("Server", "")
						+ "/api/MobileApi/GetFloors?LocId=" + locId + "&bldgId=" + bldgId;
				WebApiUtils.WebCall(mContext, url, "3");  
				break;
			
			case R.id.tvGrpSearch :
				url = pref.getString("Server", "")
						+ "/api/MobileApi/GetGroups?&LocId=" + locId + "&bldgId=" + bldgId
						+ "&flrId=" + flrId;
				WebApiUtils.WebCall(mContext, url, "4");  
				break;
				
			case R.id.tvRmSearch :
				// The room search starts with an empty room term; text typed into the dialog later
				// goes through refreshRooms.
				url = pref.getString("Server", "")
						+ "/api/MobileApi/GetRooms?&LocId=" + locId + "&bldgId=" + bldgId + "&flrId=" + flrId + "&grpId="
						+ grpId + "&room=";
				WebApiUtils.WebCall(mContext, url, "5");  
				 break;
				 
			case R.id.ivRefresh :
				// Refresh requests the details again only once a room id is known;
				// TextUtils.isEmpty treats null and "" alike.
				if(!TextUtils.isEmpty(arrRmInfo.getRoomId())){
					getRoomDetails(arrRmInfo.getRoomId());
				}
				break;
			 
			case R.id.ivToggle :
				// Sends the current status, which onOffRooms inverts; the icon changes only when
				// the tag "23" reply confirms success.
				if(!TextUtils.isEmpty(arrRmInfo.getStatus())){
					onOffRooms(arrRmInfo.getStatus(), arrRmInfo.getRoomId(), arrRmInfo.getRelayId());
				}
				break;
		}
		
	}
	/**
	 * Dialog Search
	 **/
	public void DialogSearch(final int srchType, final String errorResponse){
		// Opens a non-cancelable dialog with a progress bar, then after 800 ms shows either the
		// list for srchType or errorResponse. srchType 5 shows the search box in place of the
		// title, and 1 to 4 set the title. Other values, such as 0 for errors, set no title text
		// here.
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.dialog_search, null);
		
		alert = new Dialog(mContext);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setCancelable(false);
		alert.setContentView(v);
		final TextView tvSearch = (TextView)v.findViewById(R.id.tvSearch);
		tvSearch.setTypeface(PMMUtils.assignTypeFaceSans(mContext));
		EditText edtRmSearch = (EditText) v.findViewById(R.id.edtRmSearch);
		final LinearLayout linearChild = (LinearLayout) v.findViewById(R.id.linearChild);
		final ProgressBar dialog_prgrssBar = (ProgressBar)v.findViewById(R.id.dialog_prgrssBar); 
		// This field is replaced for each new dialog, and refreshRoomList writes to it later, so
		// typed searches update the newest dialog's list.
		lvList = (ListView)v.findViewById(R.id.lvList);
		if(srchType ==5 ){
			edtRmSearch.setVisibility(View.VISIBLE);
			tvSearch.setVisibility(View.GONE);
			edtRmSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Every text change, deletions included, sends a fresh tag "25" request with
					// the whole current text.
					refreshRooms(s.toString());
				}
			});
		}else{
			edtRmSearch.setVisibility(View.GONE);
			switch (srchType) {
			case 1:tvSearch.setText("Select Location");
				 break;
			case 2:tvSearch.setText("Select Building");
				 break;
			case 3:tvSearch.setText("Select Floor");
				 break;
			case 4:tvSearch.setText("Select Group");
				 break;
			}
		}
		tvResponse = (TextView)v.findViewById(R.id.tvResponse);
		tvResponse.setTypeface(PMMUtils.assignTypeFaceSans(mContext));
		// This dialog's own views, which a newer dialog's replace in the fields meanwhile.
		final Dialog thisAlert = alert;
		final ListView thisList = lvList;
		final TextView thisResponse = tvResponse;
		
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	linearChild.setVisibility(View.VISIBLE);
    			dialog_prgrssBar.setVisibility(View.GONE);
            	// The messages are compared case-insensitively, so "No Data Available" from
            	// responseReader keeps the title, while any server error text replaces it with
            	// "Error".
            	if(!TextUtils.isEmpty(errorResponse)){
            		thisResponse.setText(errorResponse);
            		if(!errorResponse.equalsIgnoreCase("No data available")){
            			tvSearch.setText("Error");
            		}
            		thisResponse.setVisibility(View.VISIBLE);
            	}else{
            		// populateSearch reads the list fields at this moment, 800 ms after the dialog
            		// opened, so it uses whichever reply was parsed last.
            		populateSearch(srchType, thisList, thisAlert);
            		thisResponse.setVisibility(View.GONE);
            	}
            	
            }
        }, 800);
		
		
		
		
		Button btnClose = (Button) v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this dialog's own instance, even if a later dialog has since replaced the
				// alert field.
				thisAlert.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 *  Populate List Search
	 **/
	public void populateSearch(int key, ListView lview, Dialog dialog){
		switch (key) {
		case 1: lview.setAdapter(new LocationAdapter(mContext, R.layout.dialog_search, arrLoc, dialog, this));
			break;
			
		case 2: lview.setAdapter(new BuildingAdapter(mContext, R.layout.dialog_search, arrBldg, dialog, this));
			break;
		
		case 3: lview.setAdapter(new FloorAdapter(mContext, R.layout.dialog_search, arrFlr, dialog, this));
			break;
		
		case 4: lview.setAdapter(new GroupAdapter(mContext, R.layout.dialog_search, arrGrp, dialog, this));
		    break;
		    
		case 5: lview.setAdapter(new RoomAdapter(mContext, R.layout.dialog_search, arrRm, dialog, this));
		    break;
		    
		}
	}
	

	/**
	 * Copies arrRmInfo's fields into the detail views. Status "1" shows the on icon and "2" the
	 * off icon; other values leave the icon as it was, and a null status throws into the
	 * receiver's catch.
	 */
	private void showRoomDetails(){
		tvClkOut.setText(arrRmInfo.getClockOut());
		tvClkIn.setText(arrRmInfo.getClockIn());
		tvCurSched.setText(arrRmInfo.getCurrentSchedule());
		tvTchName.setText(arrRmInfo.getTeacherName());
		tvModName.setText(arrRmInfo.getModuleName());
		tvBioName.setText(arrRmInfo.getBiometric());
		tvBioIp.setText(arrRmInfo.getBiometricIp());
		tvModIp.setText(arrRmInfo.getModuleIP());
		
		if(arrRmInfo.getStatus().equals("1")){
			ivToggle.setImageResource(R.drawable.ic_on_state);
		}else if(arrRmInfo.getStatus().equals("2")){
			ivToggle.setImageResource(R.drawable.ic_off_state);
		}
		
	}
	
	/**
	 * Sends the opposite of the given status: "1" goes out as "2", "2" as "1", and any other value
	 * unchanged. Local state stays as it is until the tag "23" reply arrives.
	 */
	private void onOffRooms(String status, String roomId, String relayId){
		if(status.equals("1")){
			status = "2";
		}else if(status.equals("2")){
			status = "1";
		}
		
		String url = pref.getString("Server", "")
				+ "/api/MobileApi/OnOffDevice?status=" + status + "&roomId=" + roomId + "&relayId="
				+ relayId + "&uId=" + PowerLogInActivity.id;
		WebApiUtils.WebCall(mContext, url, "23");  
	}
	
	
	@Override
	   public void onBackPressed() {
		// Back simply finishes the activity.
		finish();
	}
	
	/**
	 * Requests one room's information; the reply arrives as tag "22" and is shown by
	 * showRoomDetails.
	 */
	public void getRoomDetails(String roomId){
		String url = pref.getString("Server", "")
				+ "/api/MobileApi/GetRoomInformation?roomId=" + roomId;
		WebApiUtils.WebCall(mContext, url, "22");  
	}
	

	/**
	 * The search text is percent-encoded, and spaces elsewhere are sent as %20. For example,
	 * "Room 1" is sent as room=Room%201 and "A&B" as room=A%26B.
	 */
	public void refreshRooms(String search){
		
		// Unlike the tvRmSearch request, this one uses tag "25", so its reply refreshes the open
		// list instead of opening a new dialog.
		String url = (pref.getString("Server", "")
				+ "/api/MobileApi/GetRooms?&LocId=" + locId + "&bldgId=" + bldgId + "&flrId=" + flrId + "&grpId="
				+ grpId + "&room=" + Uri.encode(search)).replace(" ", "%20");
		WebApiUtils.WebCall(mContext, url, "25");  
	}

	/**
	 * Binds arrRm to the newest dialog's list, passing the alert field as the adapter's dialog,
	 * and hides the response text that an earlier empty result may have shown.
	 */
	public void refreshRoomList(){
		tvResponse.setVisibility(View.GONE);
		lvList.setVisibility(View.VISIBLE);
		lvList.setAdapter(new RoomAdapter(mContext, R.layout.dialog_search, arrRm, alert, this));

		RoomAdapter adapter = (RoomAdapter)lvList.getAdapter();
		adapter.notifyDataSetChanged();


	}
	
	
	/**
	 * isOpen starts false, so the first tap shows lnrFilter and relabels the button "Hide Filter";
	 * the next tap reverses both.
	 */
	private void showHideFilter(){
		if(isOpen){
			isOpen = false;
			lnrFilter.setVisibility(View.GONE);
			tvHide.setText("Show Filter");
		}else{
			isOpen = true;
			lnrFilter.setVisibility(View.VISIBLE);
			tvHide.setText("Hide Filter");
		}
		
	}
	
	
	
	
	/**
	 * These accessors expose the filter views, detail views, room information and filter ids to
	 * code holding this activity, which populateSearch passes to every adapter.
	 */
	public TextView getTvLocSearch() {
		return tvLocSearch;
	}

	public TextView getTvRmSearch() {
		return tvRmSearch;
	}

	public TextView getTvTchName() {
		return tvTchName;
	}

	public TextView getTvModName() {
		return tvModName;
	}
	
	public long getBldgId() {
		return bldgId;
	}

	public long getLocId() {
		return locId;
	}

	/**
	 * Setting an id does not clear the levels below it; each later list URL sends whatever values
	 * the fields hold.
	 */
	public void setLocId(long locId) {
		this.locId = locId;
	}

	public long getFlrId() {
		return flrId;
	}

	public void setFlrId(long flrId) {
		this.flrId = flrId;
	}

	public long getGrpId() {
		return grpId;
	}

	public void setGrpId(long grpId) {
		this.grpId = grpId;
	}

	public String getRmId() {
		return rmId;
	}

	public void setRmId(String rmId) {
		this.rmId = rmId;
	}

	public TextView getTvBldgSearch() {
		return tvBldgSearch;
	}

	public void setBldgId(long bldgId) {
		this.bldgId = bldgId;
	}

	public TextView getTvFlrSearch() {
		return tvFlrSearch;
	}

	public TextView getTvGrpSearch() {
		return tvGrpSearch;
	}

	public TextView getTvClkOut() {
		return tvClkOut;
	}

	public TextView getTvClkIn() {
		return tvClkIn;
	}

	public TextView getTvCurSched() {
		return tvCurSched;
	}
	
	public TextView getTvBioName() {
		return tvBioName;
	}

	public ImageView getIvToggle() {
		return ivToggle;
	}

	public RoomInformationModel getArrRmInfo() {
		return arrRmInfo;
	}

	public TextView getTvBioIp() {
		return tvBioIp;
	}

	public TextView getTvModIp() {
		return tvModIp;
	}
	

}
