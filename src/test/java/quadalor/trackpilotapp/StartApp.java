package quadalor.trackpilotapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackingServer;

/**
 * Starts the app as a phone would, under Robolectric: mvn test -Dtest=StartApp
 * The host's part only: the stand-in server on stubs/data.json, the IMEI, the permissions, GPS
 * fixes and a running main looper. Prints what the start screen shows; the server prints what it
 * received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TrackingServer server = new TrackingServer(new URL(System.getProperty("trackpilot.wcf")).getPort(), Paths.get("stubs/data.json"));
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(System.getProperty("imei", "490154203237518"));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		LocationManager gps = app.getSystemService(LocationManager.class);
		for (int second = 0; second <= 300; second++) {
			if (second % 60 == 30) {
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(52.50 + second / 6000.0);
				fix.setLongitude(13.40);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(gps).simulateLocation(fix);
			}
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		print((ViewGroup) start.findViewById(android.R.id.content), "");
		server.stop();
	}

	private static void print(ViewGroup group, String indent) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view instanceof TextView && view.isShown()) {
				System.out.println("screen: " + indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
			} else if (view instanceof ViewGroup && view.isShown()) {
				print((ViewGroup) view, indent + "  ");
			}
		}
	}
}
