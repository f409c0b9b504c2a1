/*
 * Drives the Messages screen over the items fetched from the stub server and stored before each
 * test. It covers the category spinner, the dialog each row tap opens, the three buttons below the
 * list (write a message, pick a driver status, pick a canned message) and the trash menu. Results
 * are checked in the DB and in the request lines the stub logged, cleared after setup.
 */
package quadalor.trackpilotapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MessagesTest extends Host {
	ActivityController<Messages> controller;
	Messages messages;
	ListView list;
	Spinner spinner;

	@Before
	public void openMessages() {
		storeCredentials(60, 60, 300);
		DB db = db();
		for (DataItem item : JSONManager.GetAllDataItems(IMEI)) {
			db.setDataItem(item);
		}
		// Drops the requests made by the fetch above, so counts cover only what the screen sends.
		stub.received.clear();
		controller = Robolectric.buildActivity(Messages.class).setup();
		messages = controller.get();
		idle(0);
		list = (ListView) messages.findViewById(R.id.listView1);
		spinner = (Spinner) messages.findViewById(R.id.spinner1);
	}

	private String row(int position) {
		// Without a recycled view, getView builds a new row from the adapter's current data.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.NameAdresse)).getText().toString();
	}

	private void show(int category) {
		// Position 0 shows orders, 1 addresses and 2 messages.
		spinner.setSelection(category);
		idle(0);
	}

	/** Taps a row, picks option which of its dialog and confirms it. */
	private void choose(int position, int which) {
		list.performItemClick(null, position, position);
		idle(0);
		answer(which);
	}

	private static void answer(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		confirm();
	}

	/** Presses the latest dialog's positive button with the choice it shows. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	private static void write(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	private void press(int button) {
		((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(2)).getChildAt(button).performClick();
		idle(0);
	}

	@Test
	public void spinnerLoadsEachCategoryAndTheTimerMovesToAFlaggedOne() {
		// The first row joins the position, name and address with the Soll-Zeit on a second line.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1. Bäckerei Sommer, Hauptstraße 5 10115 Berlin\nSoll-Zeit: 09:30", row(0));
		show(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lager Nord", row(0));
		show(2);
		assertEquals("2026-12-18 07:30:\nBitte die Dispo anrufen", row(0));

		show(0);
		// With orders shown and the message flag set, four seconds of timer ticks switch the
		// spinner to messages and clear the flag.
		Globals.getInstance().setNewMessage(true);
		idle(4);
		assertEquals(2, spinner.getSelectedItemPosition());
		assertEquals("MESSAGE", ((DataItem) list.getAdapter().getItem(0)).type);
		assertEquals(false, Globals.getInstance().getNewMessage());

		// Once the screen is left and destroyed its timer stops, so a flag set afterwards stays
		// true.
		messages.onBackPressed();
		controller.destroy();
		Globals.getInstance().setNewMessage(true);
		idle(4);
		assertTrue(Globals.getInstance().getNewMessage());
	}

	@Test
	public void tappingAnUnreadOrderMarksItReadAcknowledgesItAndOffersItsOptions() {
		// Tapping unread A-1 marks it checked "1" and sends one acknowledgement whose oids are the
		// id followed by '#'.
		list.performItemClick(null, 0, 0);
		idle(0);
		assertArrayEquals(new CharSequence[] { "Navigieren", "Infos", "Löschen" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertEquals("1", db().getDataItem("A-1").checked);
		assertEquals(1, received("/json/Ack {\"oids\":\"A-1#\"}"));
		answer(0);
		assertEquals("google.navigation:q=52.5321,13.3849&mode=c", shadowOf(messages).getNextStartedActivity().getData().toString());

		// Option 1 of the second order starts DataItemInfo with its id and type as extras.
		choose(1, 1);
		Intent infos = shadowOf(messages).getNextStartedActivity();
		assertEquals(DataItemInfo.class.getName(), infos.getComponent().getClassName());
		assertEquals("A-2", infos.getStringExtra("DataItem"));
		assertEquals("ORDER", infos.getStringExtra("DataItemType"));

		// Option 2 of the third order deletes A-3, and the list shrinks to two rows.
		choose(2, 2);
		assertEquals(null, db().getDataItem("A-3"));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void secondOptionDeletesAddressesAndMessages() {
		show(1);
		list.performItemClick(null, 0, 0);
		// Addresses offer only navigate and delete, so delete is option 1 here; on messages option
		// 1 deletes too.
		assertArrayEquals(new CharSequence[] { "Navigieren", "Löschen" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		answer(1);
		assertEquals(null, db().getDataItem("K-1"));
		show(2);
		choose(0, 1);
		assertEquals(null, db().getDataItem("M-1"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void writtenMessagesAndRepliesAreStoredAsOutgoingAndSent() {
		press(0);
		write("Bin 10 Minuten später");
		// The text goes out with the unit's IMEI and is stored as a message with direction "0",
		// listed after the stored M-1.
		assertEquals(1, received("WriteDriverMessageOld {\"unitid\":\"" + IMEI + "\",\"message\":\"Bin 10 Minuten später\"}"));
		show(2);
		assertEquals(2, list.getAdapter().getCount());
		DataItem written = (DataItem) list.getAdapter().getItem(1);
		assertEquals("Bin 10 Minuten später", written.text);
		assertEquals("0", written.direction);

		// Option 0 on M-1 opens a reply; sending it marks M-1 checked and stores the reply as a
		// third message.
		choose(0, 0);
		write("Tür 4 klemmt");
		assertEquals(1, received("\"message\":\"Tür 4 klemmt\""));
		assertEquals("1", db().getDataItem("M-1").checked);
		assertEquals(3, db().getAllMessageDataItems().size());

		// Cancelling after picking delete removes nothing; confirming a new dialog without a pick
		// takes option 0, a reply, which makes the fourth message.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		list.performItemClick(null, 0, 0);
		confirm();
		write("Bin gleich da");
		assertEquals("1", db().getDataItem("M-1").checked);
		assertEquals(4, db().getAllMessageDataItems().size());

		// Holding tasks in a list lets two messages be written before either is sent; each must
		// still go out exactly once with its own text.
		ArrayList<Runnable> pending = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		press(0);
		write("Erste");
		press(0);
		write("Zweite");
		for (Runnable task : pending) {
			task.run();
		}
		assertEquals(1, received("\"message\":\"Erste\""));
		assertEquals(1, received("\"message\":\"Zweite\""));
	}

	@Test
	public void chosenDriverStatusIsSentAsItsIndex() {
		// The options are the stored driver statuses; the choice is sent as its index "1", not its
		// text.
		press(1);
		assertArrayEquals(new CharSequence[] { "Frei", "Beladen", "Pause" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		answer(1);
		assertEquals(1, received("SetDriverStatusOld {\"unitid\":\"" + IMEI + "\",\"status\":\"1\"}"));
		press(1);
		// Confirming without a pick sends index 0.
		confirm();
		assertEquals(1, received("\"status\":\"0\""));
	}

	@Test
	public void chosenCannedMessageIsSentAsItsText() {
		press(2);
		// Option 1 sends its text, "Komme später"; confirming without a pick then sends option 0,
		// "Stehe im Stau".
		answer(1);
		assertEquals(1, received("SetDriverMessageOld {\"unitid\":\"" + IMEI + "\",\"message\":\"Komme später\"}"));
		press(2);
		confirm();
		assertEquals(1, received("\"message\":\"Stehe im Stau\""));

		// With no canned messages stored, confirming still sends a request, the second
		// SetDriverMessageOld of this test.
		db().deleteAllDriverMessages();
		press(2);
		confirm();
		assertEquals(2, received("SetDriverMessageOld"));
	}

	@Test
	public void trashDeletesOnlyTheCategoryShown() {
		// Trash on the orders view removes only orders; one address and one message remain.
		shadowOf(messages).clickMenuItem(R.id.trash);
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db().getAllOrderDataItems().size());
		assertEquals(1, db().getAllCustomerDataItems().size());
		assertEquals(1, db().getAllMessageDataItems().size());
	}
}
