/*
 * Tests the order detail screen as the message list opens it, over the items fetched from the stub
 * server. It checks the fields shown, the navigation intent, deleting with confirmation, closing
 * the screen, and paging between the three orders.
 */
package quadalor.trackpilotapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DataItemInfoTest extends Host {
	DataItemInfo info;

	/** Opens the second of three orders through the message screen's "Infos". */
	@Before
	public void openSecondOrder() {
		// Messages opens the settings screen when no config is stored, so one is stored first.
		storeCredentials(60, 60, 300);
		for (DataItem item : JSONManager.GetAllDataItems(IMEI)) {
			db().setDataItem(item);
		}
		Messages messages = Robolectric.setupActivity(Messages.class);
		idle(0);
		((ListView) messages.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// The intent Messages started carries the item's id and type, so the screen opens as a tap
		// would open it.
		info = Robolectric.buildActivity(DataItemInfo.class, shadowOf(messages).getNextStartedActivity()).setup().get();
	}

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOrderNavigatesDeletesAndCloses() {
		// 2/3 is the shown order's position followed by the order count.
		assertEquals("2/3", text(R.id.editText1));
		assertEquals("Café Rosa", text(R.id.InfoName));
		assertEquals("Gartenweg 2", text(R.id.InfoStreet));
		assertEquals("10117", text(R.id.InfoPostcode));
		assertEquals("Berlin", text(R.id.InfoCity));
		assertEquals("10:00", text(R.id.InfoTimewindowFrom));
		assertEquals("11:00", text(R.id.InfoTimewindowTo));

		info.navigate(null);
		// The navigation URI carries the order's latitude and longitude.
		assertEquals("google.navigation:q=52.5163,13.3777&mode=c", shadowOf(info).getNextStartedActivity().getData().toString());

		info.delete(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(null, db().getDataItem("A-2"));
		// After A-2 is gone, the screen shows the first of the two remaining orders, 1/2.
		assertEquals("1/2", text(R.id.editText1));
		assertEquals("Bäckerei Sommer", text(R.id.InfoName));

		info.closeItemInfo(null);
		assertTrue(info.isFinishing());

		// K-1 is the only stored address; deleting it leaves the screen finishing instead of
		// showing another item.
		DataItemInfo address = Robolectric.buildActivity(DataItemInfo.class, new Intent(app, DataItemInfo.class)
				.putExtra("DataItem", "K-1").putExtra("DataItemType", "CUSTOMER")).setup().get();
		address.delete(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(address.isFinishing());
	}

	@Test
	public void pagingStopsAtBothEnds() {
		// Two steps left from 2/3 stop at 1/3, and three steps right stop at 3/3, so paging does
		// not wrap at either end.
		info.lMethod(null);
		info.lMethod(null);
		assertEquals("1/3", text(R.id.editText1));
		assertEquals("Bäckerei Sommer", text(R.id.InfoName));
		info.rMethod(null);
		info.rMethod(null);
		info.rMethod(null);
		assertEquals("3/3", text(R.id.editText1));
		assertEquals("Hotel Linde", text(R.id.InfoName));
		assertEquals("Potsdam", text(R.id.InfoCity));
	}
}
