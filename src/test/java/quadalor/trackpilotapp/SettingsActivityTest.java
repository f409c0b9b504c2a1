/*
 * Tests the settings screen. Messages opens it on a fresh install, and it shows the IMEI and the
 * default intervals. A filled form is stored and the screen finishes; reopening shows the stored
 * values. Short intervals or missing credentials get a toast and nothing is stored.
 */
package quadalor.trackpilotapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends Host {

	/**
	 * Fills user, password, location interval and message interval, then saves; the send interval
	 * is left alone.
	 */
	private static void fill(SettingsActivity settings, String user, String password, String interval, String messageInterval) {
		((EditText) settings.findViewById(R.id.editText1)).setText(user);
		((EditText) settings.findViewById(R.id.editText2)).setText(password);
		((EditText) settings.findViewById(R.id.intervalfield)).setText(interval);
		((EditText) settings.findViewById(R.id.messageInterval)).setText(messageInterval);
		settings.findViewById(R.id.button1).performClick();
	}

	@Test
	public void messagesOpensSettingsOnAFreshInstallWhichStoresAndShowsTheConfig() {
		Messages messages = Robolectric.setupActivity(Messages.class);
		assertEquals(SettingsActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("Ihre IMEI: " + IMEI, ((TextView) settings.findViewById(R.id.imei)).getText().toString());
		// Both intervals show the default of 60 before any config is stored.
		assertEquals("60", ((EditText) settings.findViewById(R.id.intervalfield)).getText().toString());
		assertEquals("60", ((EditText) settings.findViewById(R.id.messageInterval)).getText().toString());
		((CheckBox) settings.findViewById(R.id.checkBox1)).setChecked(true);
		fill(settings, "fahrer", "geheim", "30", "45");
		assertEquals("Einstellungen gespeichert.", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());

		// Reopening shows the stored values, the checkbox included.
		SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("fahrer", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
		assertEquals("geheim", ((EditText) again.findViewById(R.id.editText2)).getText().toString());
		assertEquals("30", ((EditText) again.findViewById(R.id.intervalfield)).getText().toString());
		assertEquals("45", ((EditText) again.findViewById(R.id.messageInterval)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		// Saving again changes the stored user, while the send interval stays at the default 300.
		fill(again, "fahrer2", "geheim", "30", "45");
		assertEquals("fahrer2", db().getConfig().Username);
		assertEquals(Integer.valueOf(300), db().getConfig().SendInterval);
	}

	@Test
	public void shortIntervalsOrMissingCredentialsStoreNothing() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// A location interval of 10 is under the 15-second minimum, so it is refused with the
		// interval toast.
		fill(settings, "fahrer", "geheim", "10", "45");
		assertEquals("Ortungsintervall und Nachrichtenintervall d\u00fcrfen nicht k\u00fcrzer als 15 Sekunden sein.", ShadowToast.getTextOfLatestToast());
		fill(settings, "fahrer", "geheim", "30", "14");
		// Two toasts so far, so the message interval of 14 was refused as well.
		assertEquals(2, ShadowToast.shownToastCount());
		fill(settings, "", "geheim", "30", "45");
		assertEquals("Bitte Benutzername und Passwort eingeben", ShadowToast.getTextOfLatestToast());
		fill(settings, "fahrer", "", "30", "45");
		assertEquals(4, ShadowToast.shownToastCount());
		// An empty interval is reported with the same toast as a short one.
		fill(settings, "fahrer", "geheim", "", "45");
		assertEquals("Ortungsintervall und Nachrichtenintervall d\u00fcrfen nicht k\u00fcrzer als 15 Sekunden sein.", ShadowToast.getTextOfLatestToast());
		// None of the five attempts stored a config.
		assertTrue(db().isConfigNull());

		// Without a device id, the screen shows the text null.
		phone(null);
		assertEquals("Ihre IMEI: null", ((TextView) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.imei)).getText().toString());
	}
}
