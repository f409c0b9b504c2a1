package quadalor.trackpilotapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import quadalor.trackpilotapp.States.DeviceValidStates;

/**
 * The launcher. Sets up what the other screens read from Globals (the opened DB, the
 * TelephonyManager and the User of the stored config), shows the device's registration state with
 * the registration form while the device is not registered, opens the message and settings
 * screens, and starts fetching from the server and tracking once per process.
 */
public class StartActivity extends Activity {
	Globals GLOBALS = Globals.getInstance();
	/**
	 * The application whose process runs the fetch and tracking work; a start screen that opens
	 * again in the same process finds it set and starts nothing more.
	 */
	private static Application jobsStartedFor;
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		GLOBALS.setDB(new DB(getApplicationContext()));
		GLOBALS.getDB().open();
		GLOBALS.setTManager((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		Config config = GLOBALS.getDB().getConfig();
		GLOBALS.setUser(new User(config.Username, config.Password));
		imei = GLOBALS.getTManager().getDeviceId();

		showRegistrationState(States.getRegistrationState(this));
		new RegistrationTask().execute();

		if (jobsStartedFor != getApplication()) {
			jobsStartedFor = getApplication();
			startFetching(GLOBALS.getDB(), imei, config.MessageInterval);
			startTracking(getApplicationContext(), GLOBALS.getDB(), imei, config);
		}
	}

	public void openMessages(View view) {
		startActivity(new Intent(this, Messages.class));
	}

	public void openSettings(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void register(View view) {
		new RegistrationTask().execute(((EditText) findViewById(R.id.companyEditText)).getText().toString(),
				((EditText) findViewById(R.id.customerEditText)).getText().toString());
	}

	private void showRegistrationState(DeviceValidStates state) {
		((TextView) findViewById(R.id.deviceStateTextView)).setText("Gerätestatus: " + state);
		findViewById(R.id.registrationView).setVisibility(state == DeviceValidStates.Registerd ? View.GONE : View.VISIBLE);
	}

	/**
	 * Asks the server for the device's state off the UI thread and stores the answer; given company
	 * and customer login, it registers the device first, which on success awaits registration.
	 */
	private class RegistrationTask extends AsyncTask<String, Void, DeviceValidStates> {
		@Override
		protected DeviceValidStates doInBackground(String... params) {
			if (params.length == 2 && WCF.Authentication.Register(params[0], params[1], Long.valueOf(imei))) {
				return DeviceValidStates.AwaitingRegistration;
			}
			return WCF.Authentication.authenticationState(imei);
		}

		@Override
		protected void onPostExecute(DeviceValidStates state) {
			States.setRegistrationState(state, StartActivity.this);
			showRegistrationState(state);
		}
	}

	/**
	 * Every MessageInterval seconds the unit's items are fetched from the server and stored.
	 */
	private static void startFetching(final DB db, final String imei, int messageInterval) {
		every(messageInterval, new Runnable() {
			@Override
			public void run() {
				storeDataItems(db, JSONManager.GetAllDataItems(imei));
			}
		});
	}

	/**
	 * Orders, addresses and messages are added where their id is not stored yet, and Globals
	 * flags each of these types that brought such a row; driver statuses and canned messages
	 * that arrived replace the stored ones.
	 */
	private static void storeDataItems(DB db, ArrayList<DataItem> items) {
		HashMap<String, ArrayList<DataItem>> byType = new HashMap<String, ArrayList<DataItem>>();
		HashSet<String> newTypes = new HashSet<String>();
		for (String type : new String[] { "ORDER", "CUSTOMER", "MESSAGE", "DRIVERSTATUS", "CANNEDMESSAGE" }) {
			byType.put(type, new ArrayList<DataItem>());
		}
		for (DataItem item : items) {
			if (byType.containsKey(item.type)) {
				byType.get(item.type).add(item);
				if (db.getDataItem(item.id) == null) {
					newTypes.add(item.type);
				}
			}
		}
		db.insertOrders(byType.get("ORDER"));
		db.insertAddresses(byType.get("CUSTOMER"));
		db.insertMessages(byType.get("MESSAGE"));
		if (byType.get("DRIVERSTATUS").size() > 0) {
			db.deleteAllDriverStatus();
			db.insertDriverStatus(byType.get("DRIVERSTATUS"));
		}
		if (byType.get("CANNEDMESSAGE").size() > 0) {
			db.deleteAllDriverMessages();
			db.insertDriverMessages(byType.get("CANNEDMESSAGE"));
		}
		Globals globals = Globals.getInstance();
		if (newTypes.contains("ORDER")) {
			globals.setNewOrder(true);
		}
		if (newTypes.contains("CUSTOMER")) {
			globals.setNewCustomer(true);
		}
		if (newTypes.contains("MESSAGE")) {
			globals.setNewMessage(true);
		}
	}

	/**
	 * The mileage starts from the server's figure for the unit. Each GPS fix, every Interval
	 * seconds, is stored as a Message, the mileage grown by the distance from the fix before in
	 * kilometres; every SendInterval seconds the stored messages are sent, and removed once the
	 * server has taken them.
	 */
	private static void startTracking(final Context context, final DB db, final String imei, final Config config) {
		new AsyncTask<Void, Void, Double>() {
			@Override
			protected Double doInBackground(Void... params) {
				return WCF.Tracking.getUnitMileage(imei);
			}

			@Override
			protected void onPostExecute(final Double startMileage) {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, config.Interval * 1000, 0, new LocationListener() {
					double mileage = startMileage;
					Location lastLocation;

					@Override
					public void onLocationChanged(Location location) {
						if (lastLocation != null) {
							mileage += lastLocation.distanceTo(location) / 1000;
						}
						lastLocation = location;
						int satellites = location.getExtras() != null ? location.getExtras().getInt("satellites") : 0;
						db.setMessage(new Message(imei, location.getLongitude(), location.getLatitude(), location.getAltitude(),
								location.getSpeed(), location.getTime(), location.getBearing(), 0, satellites, (float) mileage));
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				});
			}
		}.execute();

		every(config.SendInterval, new Runnable() {
			@Override
			public void run() {
				ArrayList<Message> messages = db.getAllMessages();
				if (messages.size() > 0 && Boolean.parseBoolean(new JSONManager().SendMessages(messages))) {
					for (Message message : messages) {
						db.removeMessage(message);
					}
				}
			}
		});
	}

	/**
	 * Runs work off the UI thread every given number of seconds.
	 */
	private static void every(int seconds, final Runnable work) {
		new UITimer(new Handler(), new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						work.run();
						return null;
					}
				}.execute();
			}
		}, seconds * 1000).start();
	}
}
