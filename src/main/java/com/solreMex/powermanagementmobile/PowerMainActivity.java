/*
 * Runs the main screen after login: it lists buildings fetched from the server and offers buttons
 * to open the rooms screen or to switch all rooms on or off. Server calls go out through
 * WebApiUtils.WebCall with a numeric tag, and replies come back as local broadcasts that
 * responseReader routes by that CALLTAG. Live progress arrives on a second receiver, and a third
 * signals a lost connection. Progress dialogs are held in fields here and in static fields of
 * BuildingListAdapter, and the roomShowing and buildingShowing flags tell the receivers whether to
 * update an open dialog or build a new one. Receivers are created and registered in onStart and
 * unregistered in onStop, while the service binding follows onResume and onPause.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreMex.powermanagementmobile.adapter.BuildingListAdapter;
import com.solreMex.powermanagementmobile.model.BuildingModel;
import com.solreMex.powermanagementmobile.model.RoomModel;
import com.solreMex.powermanagementmobile.utils.WebApiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PowerMainActivity extends AppCompatActivity implements OnClickListener
{
	Button btnRooms, btnOff, btnOn;
	/**
	 * Created anew by Receiver on every onStart: responseReader handles tagged web replies,
	 * responseSgCReader a reconnecting notice, and responseSgRReader pushed progress messages.
	 */
	BroadcastReceiver responseReader,responseSgCReader, responseSgRReader;
	Context mContext = this;
	ListView lvBuilding;
	SharedPreferences pref;
	private ArrayList<BuildingModel> lstBuilding;
	/**
	 * type picks the ON (1) or OFF (2) label and is reset to 0 when a room sequence ends;
	 * currIndex is the position in roomModel and is shared by the tag 42 and tag 41 sequences.
	 */
	int type = 0, currIndex = 0;
	LinearLayout lnrProg, lnrVerify;
	TextView tvExec;
	ProgressBar pbRooms;
	Dialog dialog;
	PowerSignalR PwService;
	/**
	 * mBound turns true only when onServiceConnected runs, not when bindService is called;
	 * roomShowing is true while the all-rooms dialog is on screen.
	 */
	boolean mBound = false, roomShowing = false;
	ArrayList<RoomModel> roomModel = new ArrayList<RoomModel>();
	/**
	 * Public and static, so it can be read and set without an instance of this activity; true
	 * while the building progress dialog held by BuildingListAdapter is shown.
	 */
	public static boolean buildingShowing = false;

	private final ServiceConnection mSCon = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cast assumes the service hands back a PowerSignalR.LocalBinder, which holds only
			// for a bound service in the same process.
			PowerSignalR.LocalBinder binder = (PowerSignalR.LocalBinder) service;
			PwService = binder.getService();
			mBound = true;
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		// Receiver must run first because it creates the three receiver objects; on the first
		// start the fields would still be null here.
		Receiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(responseReader,
				new IntentFilter("com.powermgt.webrequest"));
		LocalBroadcastManager.getInstance(this).registerReceiver(responseSgCReader,
				new IntentFilter("com.powermgt.reconnecting"));
		LocalBroadcastManager.getInstance(this).registerReceiver(responseSgRReader,
				new IntentFilter("com.powermgt.signalr"));
		// The list is requested on every start, so coming back to this screen reloads it; the
		// reply arrives as tag 32.
		GetBuildingList();
	}

	@Override
	protected void onStop()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReader);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseSgCReader);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseSgRReader);

		// The flag check skips unbinding when onPause already released the binding, since
		// unbindService on an unbound connection throws IllegalArgumentException.
		if (mBound)
		{
			unbindService(mSCon);
			mBound = false;
		}
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Rebinds after onPause released the binding; BIND_AUTO_CREATE starts the service if it is
		// not already running.
		if (!mBound)
		{
			Intent iSignalRService = new Intent();
			iSignalRService.setClass(mContext, PowerSignalR.class);
			bindService(iSignalRService, mSCon, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mBound)
		{
			unbindService(mSCon);
			mBound = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_main);
		Initialize();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.power_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back does not leave directly: it asks for confirmation, and Yes logs out by returning to
		// PowerLogInActivity.
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.dialog_logout, null);
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnYes = (Button) v.findViewById(R.id.btnYes);
		Button btnNo = (Button) v.findViewById(R.id.btnNo);

		btnYes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Web-reply and progress broadcasts are stopped and the binding dropped before
				// finishing, so no receiver updates this activity's views after it closes; onStop
				// then unregisters all three.
				LocalBroadcastManager.getInstance(PowerMainActivity.this).unregisterReceiver(responseReader);
				LocalBroadcastManager.getInstance(PowerMainActivity.this).unregisterReceiver(responseSgRReader);
				if (mBound)
				{
					unbindService(mSCon);
					mBound = false;
				}
				dialog.dismiss();
				startActivity(new Intent(PowerMainActivity.this, PowerLogInActivity.class));
				finish();
			}
		});

		btnNo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		// btnOn passes 1 and btnOff passes 2, and that value becomes the status parameter of the
		// server call.
		switch (v.getId())
		{
			case R.id.btnRooms:
				ViewRooms();
				break;
			case R.id.btnOff:
				OnOffRooms(2);
				break;
			case R.id.btnOn:
				OnOffRooms(1);
				break;
			default:
				break;
		}
	}

	private void Initialize()
	{
		Intent iSignalRService = new Intent();
		iSignalRService.setClass(mContext, PowerSignalR.class);
		// Binds here as well as in onResume; both use the shared mSCon, which sets mBound once
		// connected.
		bindService(iSignalRService, mSCon, Context.BIND_AUTO_CREATE);
		lvBuilding = (ListView) findViewById(R.id.lvBuilding);
		btnRooms = (Button) findViewById(R.id.btnRooms);
		btnRooms.setOnClickListener(this);
		btnOff = (Button) findViewById(R.id.btnOff);
		btnOff.setOnClickListener(this);
		btnOn = (Button) findViewById(R.id.btnOn);
		btnOn.setOnClickListener(this);
		// The base server URL comes from the Server key of this preferences file; with nothing
		// saved, every request URL starts with the bare path.
		pref = mContext.getSharedPreferences("Server", Context.MODE_PRIVATE);
	}

	public void Receiver()
	{
		responseReader = new BroadcastReceiver()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try
				{
					// A reply is treated as a success when it carries no errorResponse, and only
					// then are the tag branches below run; on error the matching dialog is just
					// closed. A null CALLTAG or an unset view throws and lands in the catch.
					if (intent.getStringExtra("errorResponse") == null)
					{
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("32"))
						{
							Type type = new TypeToken<ArrayList<BuildingModel>>()
							{
							}.getType();
							Gson gson = new Gson();
							// Gson needs the TypeToken to keep the element type of the generic
							// list; an empty list leaves the list view as it is, and malformed
							// JSON throws into the catch.
							lstBuilding = gson.fromJson(intent.getStringExtra("successResponse"), type);
							if (lstBuilding != null && lstBuilding.size() > 0)
								PopulateBuildings("");
						}

						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("34"))
						{
							// The server accepted the all-rooms call, so the dialog swaps its
							// Yes/No panel for the progress panel.
							lnrProg.setVisibility(View.VISIBLE);
							lnrVerify.setVisibility(View.GONE);
						}

						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("42"))
						{
							// Advances one room per reply: with three rooms, the first two replies
							// move currIndex to 1 and 2 and each sends the next room's request,
							// and the third reaches 3, resets type and currIndex and closes the
							// dialog.
							currIndex++;
							if (currIndex < roomModel.size())
							{
								pbRooms.incrementProgressBy(1);
								RoomModel item = roomModel.get(currIndex);
								if (type == 1)
									tvExec.setText("Turning " + item.getRoomName() + " ON.");
								else if (type == 2)
									tvExec.setText("Turning " + item.getRoomName() + " OFF.");
								onOffRooms(item.getRoomId(), item.getModuleId());
							} else
							{
								type = 0;
								currIndex = 0;
								dialog.dismiss();
							}
						}

						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("33"))
						{
							// Same panel swap for the building dialog, whose views live in static
							// fields of BuildingListAdapter.
							BuildingListAdapter.lnrProg.setVisibility(View.VISIBLE);
							BuildingListAdapter.lnrVerify.setVisibility(View.GONE);
						}

						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("41"))
						{
							currIndex++;
							if (currIndex < roomModel.size())
							{
								BuildingListAdapter.pbRooms.incrementProgressBy(1);
								RoomModel item = roomModel.get(currIndex);
								if (BuildingListAdapter.type == 1)
									BuildingListAdapter.tvExec.setText("Turning " + item.getRoomName() + " on.");
								else if (BuildingListAdapter.type == 2)
									BuildingListAdapter.tvExec.setText("Turning " + item.getRoomName() + " off.");
								// Same stepping as tag 42, but the label and status come from
								// BuildingListAdapter.type and each request replies with tag 41.
								onOffBuildingRooms(item.getRoomId(), item.getModuleId());
							} else
							{
								BuildingListAdapter.type = 0;
								currIndex = 0;
								BuildingListAdapter.dialog.dismiss();
							}
						}
					} else
					{
						// On error only tags 34/42 close the main dialog and 33/41 the building
						// dialog; a failed building-list request (tag 32) changes nothing on
						// screen.
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("34") ||
								intent.getStringExtra("CALLTAG").equalsIgnoreCase("42"))
							dialog.dismiss();
						else if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("33") ||
								intent.getStringExtra("CALLTAG").equalsIgnoreCase("41"))
							BuildingListAdapter.dialog.dismiss();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		responseSgCReader = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Shown when the service reports reconnecting; it cannot be cancelled, so OK,
				// which logs out like the back dialog, is the only way out.
				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = mInflater.inflate(R.layout.dialog_disconnected, null);
				final Dialog dialog = new Dialog(mContext);
				dialog.setCancelable(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(v);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				Button btnOk = (Button) v.findViewById(R.id.btnOk);
				btnOk.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						LocalBroadcastManager.getInstance(PowerMainActivity.this).unregisterReceiver(responseReader);
						LocalBroadcastManager.getInstance(PowerMainActivity.this).unregisterReceiver(responseSgRReader);
						if (mBound)
						{
							unbindService(mSCon);
							mBound = false;
						}
						dialog.dismiss();
						startActivity(new Intent(PowerMainActivity.this, PowerLogInActivity.class));
						finish();
					}
				});
				dialog.show();
			}
		};

		responseSgRReader = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try
				{
					if (intent.getStringExtra("errorResponse") == null)
					{
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("3"))
						{
							// Only messages whose uId equals this device's Build.SERIAL are acted
							// on; any other is ignored.
							if (intent.getStringExtra("uId").equalsIgnoreCase(Build.SERIAL))
							{
								Toast.makeText(mContext, "Execution done", Toast.LENGTH_SHORT).show();
								// typ "1" marks an all-rooms run and any other value a building
								// run. It decides which dialog is closed, and later progress
								// messages then build a new one.
								if (intent.getStringExtra("typ").equalsIgnoreCase("1"))
								{
									roomShowing = false;
									dialog.dismiss();
								} else
								{
									buildingShowing = false;
									BuildingListAdapter.dialog.dismiss();
								}
							}
						}
						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("4"))
						{
							if (intent.getStringExtra("uId").equalsIgnoreCase(Build.SERIAL))
							{
								// While the all-rooms dialog is open, each message grows its bar
								// by one with cnt as the maximum; otherwise a fresh dialog is
								// built at position ctr, e.g. cnt 10 and ctr 4 show the bar at 4
								// of 10. A non-numeric cnt or ctr throws NumberFormatException
								// into the catch.
								if (roomShowing)
								{
									int cnt = Integer.parseInt(intent.getStringExtra("cnt"));
									pbRooms.setMax(cnt);
									pbRooms.incrementProgressBy(1);
									tvExec.setText(intent.getStringExtra("msg"));
								} else
								{
									String msg = intent.getStringExtra("msg");
									int cnt = Integer.parseInt(intent.getStringExtra("cnt"));
									int index = Integer.parseInt(intent.getStringExtra("ctr"));
									ShowMainDialog(msg, cnt, index);
								}
							}
						}

						if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("5"))
						{
							if (intent.getStringExtra("uId").equalsIgnoreCase(Build.SERIAL))
							{
								// Building counterpart of tag 4, using the static views of
								// BuildingListAdapter and the buildingShowing flag.
								if (buildingShowing)
								{
									int cnt = Integer.parseInt(intent.getStringExtra("cnt"));
									BuildingListAdapter.pbRooms.setMax(cnt);
									BuildingListAdapter.pbRooms.incrementProgressBy(1);
									BuildingListAdapter.tvExec.setText(intent.getStringExtra("msg"));
								} else
								{
									String msg = intent.getStringExtra("msg");
									int cnt = Integer.parseInt(intent.getStringExtra("cnt"));
									int index = Integer.parseInt(intent.getStringExtra("ctr"));
									ShowBuildingDialog(msg, cnt, index);
								}
							}
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}

	private void ViewRooms()
	{
		// Opens the rooms screen on top; this activity stays in the back stack.
		startActivity(new Intent(this, PowerRoomActivity.class));
	}

	private void OnOffRooms(final int typ)
	{
		// Set before the dialog is shown, so tag 4 progress messages update this dialog rather
		// than building a second one.
		roomShowing = true;
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.dialog_master, null);
		dialog = new Dialog(mContext);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnYes = (Button) v.findViewById(R.id.btnYes);
		Button btnNo = (Button) v.findViewById(R.id.btnNo);
		TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg);
		// The progress views are kept in fields because the receivers update them later; the
		// dialog opens on its verify panel until the tag 34 reply arrives.
		lnrProg = (LinearLayout) v.findViewById(R.id.lnrProg);
		lnrVerify = (LinearLayout) v.findViewById(R.id.lnrVerify);
		tvExec = (TextView) v.findViewById(R.id.tvExec);
		pbRooms = (ProgressBar) v.findViewById(R.id.pbRooms);
		if (typ == 1)
			tvMsg.setText("Are you sure you want to turn on All Rooms?");
		else
			tvMsg.setText("Are you sure you want to turn off All Rooms?");

		btnYes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For btnOn this gives <server>/api/MobileApi/OnOffAllRooms?status=1&uId=<serial>;
				// the dialog stays open and waits for the tag 34 reply.
				String url = pref.getString("Server", "") + "/api/MobileApi/OnOffAllRooms?status=" + typ +
						"&uId=" + Build.SERIAL;
				WebApiUtils.WebCall(mContext, url, "34");
			}
		});

		btnNo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the flag means a later tag 4 message opens a new dialog through
				// ShowMainDialog.
				roomShowing = false;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void GetBuildingList()
	{
		// The reply arrives as tag 32 on responseReader, which parses it and fills lvBuilding.
		String url = pref.getString("Server", "") + "/api/MobileApi/GetBuildingList";
		WebApiUtils.WebCall(mContext, url, "32");
	}

	private void PopulateBuildings(final String errorResponse)
	{
		// Handler() binds to the calling thread's looper, here the main thread that delivers local
		// broadcasts, so the adapter is set 800 ms later on the UI thread. The only caller passes
		// an empty string, so the adapter is always set.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				if (TextUtils.isEmpty(errorResponse))
					lvBuilding.setAdapter(new BuildingListAdapter(mContext, R.layout.activity_power_main, lstBuilding));
			}
		}, 800);
	}

	private void onOffRooms(final String roomId, final int relayId)
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// status reads the type field when the runnable runs, 800 ms after the call rather
				// than when it was scheduled; relayId carries the room's module id.
				String url = pref.getString("Server", "") + "/api/MobileApi/OnOffDevice?status=" + type + "&roomId=" +
						roomId + "&relayId=" + relayId + "&uId=" + PowerLogInActivity.id;
				WebApiUtils.WebCall(mContext, url, "42");
			}
		}, 800);
	}

	private void onOffBuildingRooms(final String roomId, final int relayId)
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Same delayed request, with status from BuildingListAdapter.type and tag 41, so
				// the reply drives the building sequence.
				String url = pref.getString("Server", "") + "/api/MobileApi/OnOffDevice?status=" + BuildingListAdapter.type +
						"&roomId=" + roomId + "&relayId=" + relayId + "&uId=" + PowerLogInActivity.id;
				WebApiUtils.WebCall(mContext, url, "41");
			}
		}, 800);
	}

	/**
	 * Rebuilds the all-rooms progress dialog when a progress message arrives with none open,
	 * replacing the dialog field and its views and opening straight on the progress panel. Any
	 * exception is shown as a toast instead of reaching the receiver.
	 */
	private void ShowMainDialog(String msg, int cnt, int index)
	{
		try
		{
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.dialog_master, null);
			dialog = new Dialog(mContext);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(v);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			lnrProg = (LinearLayout) v.findViewById(R.id.lnrProg);
			lnrVerify = (LinearLayout) v.findViewById(R.id.lnrVerify);
			tvExec = (TextView) v.findViewById(R.id.tvExec);
			pbRooms = (ProgressBar) v.findViewById(R.id.pbRooms);
			pbRooms.setMax(cnt);
			pbRooms.setProgress(index);
			tvExec.setText(msg);
			lnrVerify.setVisibility(View.GONE);
			lnrProg.setVisibility(View.VISIBLE);
			roomShowing = true;
			dialog.show();
		} catch (Exception e)
		{
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Building twin of ShowMainDialog: it stores the new dialog and views in BuildingListAdapter's
	 * static fields, which later tag 5 messages update and a tag 3 message dismisses.
	 */
	private void ShowBuildingDialog(String msg, int cnt, int index)
	{
		try
		{
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.dialog_master, null);
			BuildingListAdapter.dialog = new Dialog(mContext);
			BuildingListAdapter.dialog.setCancelable(false);
			BuildingListAdapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			BuildingListAdapter.dialog.setContentView(v);
			BuildingListAdapter.dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			BuildingListAdapter.lnrProg = (LinearLayout) v.findViewById(R.id.lnrProg);
			BuildingListAdapter.lnrVerify = (LinearLayout) v.findViewById(R.id.lnrVerify);
			BuildingListAdapter.tvExec = (TextView) v.findViewById(R.id.tvExec);
			BuildingListAdapter.pbRooms = (ProgressBar) v.findViewById(R.id.pbRooms);
			BuildingListAdapter.lnrVerify.setVisibility(View.GONE);
			BuildingListAdapter.lnrProg.setVisibility(View.VISIBLE);
			BuildingListAdapter.pbRooms.setMax(cnt);
			BuildingListAdapter.pbRooms.setProgress(index);
			BuildingListAdapter.tvExec.setText(msg);
			BuildingListAdapter.dialog.show();
			// The flag is set only after show succeeds; if building the dialog throws, it stays
			// false and the next tag 5 message tries again.
			buildingShowing = true;
		} catch (Exception e)
		{
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
