/*
 * Base class for the Robolectric tests. Before each test it gives the app the IMEI and
 * permissions, runs AsyncTask work inline, clears the new-item flags in Globals and starts the
 * stub TrackingServer, which is stopped after the test. Helpers open one DB per test, store a
 * config, advance the main looper and count the requests the stub logged.
 */
package quadalor.trackpilotapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.TrackingServer;

/**
 * The host's part for the tests: the stand-in server on the address the build points the app at,
 * the phone's IMEI and permissions, and background tasks run in line so that each test is
 * deterministic.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	static final String IMEI = "490154203237518";
	static final String UNKNOWN_IMEI = "356938035643809";
	/**
	 * Read once when the class loads; a missing or malformed trackpilot.wcf property fails with
	 * IllegalStateException, and a URL without an explicit port gives -1.
	 */
	static final int PORT = port();

	TrackingServer stub;
	Application app;
	private DB db;

	static int port() {
		try {
			return new URL(System.getProperty("trackpilot.wcf")).getPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		phone(IMEI);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		// Background work runs at once on the calling thread, while the result posted back to the
		// main thread waits until the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Reset so that assertions on these flags see only what the test itself causes.
		Globals.getInstance().setNewOrder(false);
		Globals.getInstance().setNewCustomer(false);
		Globals.getInstance().setNewMessage(false);
		startStub("stubs/data.json");
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	void startStub(String dataFile) {
		try {
			stub = new TrackingServer(PORT, Paths.get(dataFile));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		stub.start();
	}

	void phone(String imei) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
	}

	/**
	 * Created and opened on first use, then the same instance for the rest of the test.
	 */
	DB db() {
		if (db == null) {
			db = new DB(app);
			db.open();
		}
		return db;
	}

	void storeCredentials(int interval, int messageInterval, int sendInterval) {
		db().setConfig(new Config("fahrer", "geheim", null, interval, messageInterval, "nein", sendInterval));
	}

	/**
	 * Advances the paused main looper by the given seconds and runs everything due by then; 0 runs
	 * only what is already due.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Matches without regard to case on whole logged lines, which hold the request body after the
	 * path, so callers may match on body text too.
	 */
	int received(String path) {
		int count = 0;
		for (String line : stub.received) {
			if (line.toLowerCase().contains(path.toLowerCase())) {
				count++;
			}
		}
		return count;
	}
}
