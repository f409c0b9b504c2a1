/*
 * Tests the start screen against the stub server. It checks what the screen puts into Globals, the
 * buttons that open Messages and settings, and that reopening it starts no second fetch. It also
 * covers the registration states and form, storing fetched items with their new-item flags, and
 * turning simulated GPS locations into stored messages whose mileage grows and which go out each
 * send interval.
 */
package quadalor.trackpilotapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import quadalor.trackpilotapp.States.DeviceValidStates;

public class StartActivityTest extends Host {

	private static String state(StartActivity start) {
		return ((TextView) start.findViewById(R.id.deviceStateTextView)).getText().toString();
	}

	@Test
	public void startSetsUpGlobalsOpensTheScreensAndStartsTheWorkOnce() {
		// A MessageInterval of 5 lets the fetch timer fire within idle(5).
		storeCredentials(60, 5, 300);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		assertEquals("fahrer", Globals.getInstance().getUser().Logname);
		assertEquals(IMEI, Globals.getInstance().getTManager().getDeviceId());
		assertFalse(Globals.getInstance().getDB().isConfigNull());

		// The layout's root view: child 1 opens Messages and child 2 settings.
		ViewGroup screen = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(1).performClick();
		assertEquals(Messages.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		screen.getChildAt(2).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// Leaving Messages starts StartActivity again; in the same application it starts no second
		// fetch timer, so five seconds bring exactly one GetDRVUnitData request.
		Messages messages = Robolectric.setupActivity(Messages.class);
		messages.onBackPressed();
		Intent home = shadowOf(messages).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
		Robolectric.buildActivity(StartActivity.class, home).setup();
		idle(5);
		assertEquals(1, received("GetDRVUnitData"));
	}

	@Test
	public void unknownUnitRegistersAndAwaitsRegistrationAfterARestart() {
		phone(UNKNOWN_IMEI);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		idle(0);
		// The unknown IMEI is NotRegisterd, so the registration form stays visible.
		assertEquals("Gerätestatus: NotRegisterd", state(start));
		assertEquals(View.VISIBLE, start.findViewById(R.id.registrationView).getVisibility());

		((EditText) start.findViewById(R.id.companyEditText)).setText("Spedition Nord");
		((EditText) start.findViewById(R.id.customerEditText)).setText("nord01");
		start.findViewById(R.id.registerButton).performClick();
		idle(0);
		// Register sends the IMEI as a number with the login and company name; on success the
		// screen shows AwaitingRegistration without asking the server for the state.
		assertEquals(1, received("Register {\"unitId\":356938035643809,\"customerLogin\":\"nord01\",\"companyName\":\"Spedition Nord\"}"));
		assertEquals("Gerätestatus: AwaitingRegistration", state(start));

		// A new start screen shows the stored state at once and keeps it after the server's answer
		// arrives.
		StartActivity restarted = Robolectric.setupActivity(StartActivity.class);
		assertEquals("Gerätestatus: AwaitingRegistration", state(restarted));
		idle(0);
		assertEquals("Gerätestatus: AwaitingRegistration", state(restarted));
		assertEquals(DeviceValidStates.AwaitingRegistration, States.getRegistrationState(app));
	}

	@Test
	public void registrationThatTheServerFailsIsShownAsAnError() throws Exception {
		phone(UNKNOWN_IMEI);
		stub.stop();
		// On the stub's port, a server that answers 500 to every request makes registration fail,
		// which the screen shows as WcfError.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		failing.createContext("/", exchange -> {
			byte[] page = "Internal Server Error".getBytes("UTF-8");
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		failing.start();
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.registerButton).performClick();
		idle(0);
		failing.stop(0);
		startStub("stubs/data.json");
		assertEquals("Gerätestatus: WcfError", state(start));
	}

	@Test
	public void registeredUnitShowsItsStateWithoutTheForm() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		idle(0);
		assertEquals("Gerätestatus: Registerd", state(start));
		// Registerd hides the form.
		assertEquals(View.GONE, start.findViewById(R.id.registrationView).getVisibility());
	}

	@Test
	public void unreachableServerIsShownAsAnError() {
		// With nothing listening, the state check gives WcfError.
		stub.stop();
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		idle(0);
		assertEquals("Gerätestatus: WcfError", state(start));
		startStub("stubs/data.json");
	}

	@Test
	public void eachMessageIntervalStoresTheUnitsItemsAndFlagsTheNewOnes() throws Exception {
		storeCredentials(60, 5, 300);
		Robolectric.setupActivity(StartActivity.class);
		// A single fetch stores three orders, one address, one message, three driver statuses and
		// two canned messages, the ten items served for this IMEI; B-1 is not stored.
		idle(5);
		DB db = db();
		assertEquals(3, db.getAllOrderDataItems().size());
		assertEquals(1, db.getAllCustomerDataItems().size());
		assertEquals(1, db.getAllMessageDataItems().size());
		assertEquals(3, db.getAllDriverStatus().size());
		assertEquals(2, db.getAllDriverMessages().size());
		assertEquals(null, db.getDataItem("B-1"));
		Globals globals = Globals.getInstance();
		assertTrue(globals.getNewOrder() && globals.getNewCustomer() && globals.getNewMessage());
	}

	@Test
	public void storedRowsAreNotFlaggedAgainAndStatusListsAreReplaced() throws Exception {
		storeCredentials(60, 5, 300);
		Robolectric.setupActivity(StartActivity.class);
		idle(5);
		Globals globals = Globals.getInstance();
		globals.setNewOrder(false);
		globals.setNewCustomer(false);
		globals.setNewMessage(false);
		// The second fetch brings only stored ids, so no flag is set again, and the driver
		// statuses are replaced rather than added, staying at three.
		idle(5);
		assertFalse(globals.getNewOrder() || globals.getNewCustomer() || globals.getNewMessage());
		assertEquals(3, db().getAllDriverStatus().size());

		stub.stop();
		Path data = Files.createTempFile("stub", ".json");
		// A data file with a single DRIVERSTATUS item replaces the three stored statuses; canned
		// messages are absent from it, so their two rows stay.
		Files.write(data, ("{\"items\": [{\"unit\": \"" + IMEI + "\", \"id\": \"S-9\", \"type\": \"DRIVERSTATUS\", \"text\": \"Feierabend\"}]}").getBytes("UTF-8"));
		startStub(data.toString());
		idle(5);
		assertEquals(1, db().getAllDriverStatus().size());
		assertEquals("Feierabend", db().getAllDriverStatus().get(0).text);
		assertEquals(2, db().getAllDriverMessages().size());
	}

	private void fix(LocationManager locationManager, double latitude, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(13.4);
		location.setTime(time);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		idle(1);
	}

	@Test
	public void fixesAreStoredWithGrowingMileageAndSentEachSendInterval() {
		// Interval 1 and SendInterval 10; a MessageInterval of 60 keeps fetching out of the ten
		// seconds this test runs.
		storeCredentials(1, 60, 10);
		Robolectric.setupActivity(StartActivity.class);
		idle(0);
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		fix(locationManager, 52.50, 1000);
		fix(locationManager, 52.509, 2000);
		fix(locationManager, 52.518, 3000);
		ArrayList<Message> stored = db().getAllMessages();
		assertEquals(3, stored.size());
		assertEquals(IMEI, stored.get(0).UNITID);
		// The stub's mileage of 100 for the unit is the start; each latitude step of 0.009 degrees
		// is about 1 km, so the messages read 100, 101 and 102.
		assertEquals(100.0, stored.get(0).MILAGE, 0.01);
		assertEquals(101.0, stored.get(1).MILAGE, 0.05);
		assertEquals(102.0, stored.get(2).MILAGE, 0.05);

		// Three seconds of locations plus seven reach the 10-second send: one SetMessages carrying
		// three MILEAGE entries, after which the stored messages are removed and the server
		// reports 102.
		idle(7);
		assertEquals(1, received("SetMessages"));
		assertTrue(stub.received.get(stub.received.size() - 1).matches(".*(\"MILEAGE\".*){3}"));
		assertEquals(0, db().getAllMessages().size());
		assertEquals(102.0, WCF.Tracking.getUnitMileage(IMEI), 0.05);
	}

	@Test
	public void fixesStayStoredWhileTheServerIsAwayAndGoOutWhenItIsBack() throws Exception {
		storeCredentials(1, 60, 10);
		Robolectric.setupActivity(StartActivity.class);
		idle(0);
		stub.stop();
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		fix(locationManager, 52.50, 1000);
		fix(locationManager, 52.509, 2000);
		// 0+1+1+8 seconds reach the first send at 10 seconds; it fails with the stub stopped, so
		// both messages stay.
		idle(8);
		assertEquals(2, db().getAllMessages().size());

		startStub("stubs/data.json");
		// The next send, at 20 seconds, reaches the restarted stub and empties the store.
		idle(10);
		assertEquals(1, received("SetMessages"));
		assertEquals(0, db().getAllMessages().size());
	}
}
