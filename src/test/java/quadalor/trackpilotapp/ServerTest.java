/*
 * Calls JSONManager and WCF directly against the stub server. It checks how the unit's items are
 * parsed, that acknowledged items are served no more, and what the calls return when nothing
 * listens or the listener never answers.
 */
package quadalor.trackpilotapp;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import quadalor.trackpilotapp.States.DeviceValidStates;

/** The app's own server calls against the stand-in server. */
public class ServerTest extends Host {

	@Test
	public void itemsOfThisUnitAreParsedAndAnAcknowledgedOneIsNotServedAgain() {
		ArrayList<DataItem> items = JSONManager.GetAllDataItems(IMEI);
		// Ten items are served for this IMEI; coordinates, flags and postcode come back as
		// strings.
		assertEquals(10, items.size());
		DataItem first = items.get(0);
		assertEquals("A-1", first.id);
		assertEquals("52.5321", first.latitude);
		assertEquals("13.3849", first.longitude);
		assertEquals("0", first.checked);
		assertEquals("1", first.direction);
		assertEquals("10115", first.postcode);

		// Acknowledging A-1 and M-1 drops two items from later answers, 10 to 8, so A-2 comes
		// first.
		JSONManager.AckDataItems(null, new ArrayList<String>(Arrays.asList("A-1", "M-1")));
		assertEquals(8, JSONManager.GetAllDataItems(IMEI).size());
		assertEquals("A-2", JSONManager.GetAllDataItems(IMEI).get(0).id);
	}

	@Test
	public void unreachableOrSilentServerGivesNoItemsNoMileageAndAnError() throws Exception {
		stub.stop();
		assertEquals(0, JSONManager.GetAllDataItems(IMEI).size());
		assertEquals(0.0, WCF.Tracking.getUnitMileage(IMEI), 0);

		// This socket accepts connections but never answers; the state call must give up with
		// WcfError within the 30 seconds the future waits.
		try (ServerSocket silent = new ServerSocket(PORT, 5, InetAddress.getByName("127.0.0.1"))) {
			FutureTask<DeviceValidStates> state = new FutureTask<DeviceValidStates>(() -> WCF.Authentication.authenticationState(IMEI));
			new Thread(state).start();
			assertEquals(DeviceValidStates.WcfError, state.get(30, TimeUnit.SECONDS));
		}
		startStub("stubs/data.json");
	}
}
