/*
 * Checks DB on the database Host opens for each test. getConfig answers defaults until a complete
 * config is stored. Inserts keep rows whose id is already stored, and each deleteAll removes only
 * its own type.
 */
package quadalor.trackpilotapp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DBTest extends Host {

	private static DataItem item(String id, String type, String text) {
		// Only id, type and text vary; the other fields are fixed strings, most of them empty.
		DataItem item = new DataItem(id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", type, text, "", "", "", "", "0", "1");
		return item;
	}

	@Test
	public void configFallsBackToDefaultsUntilItIsComplete() {
		DB db = db();
		Config config = db.getConfig();
		assertEquals(Arrays.asList("", "", 60, 60, 300, "nein"),
				Arrays.asList(config.Username, config.Password, config.Interval, config.MessageInterval, config.SendInterval, config.plt_passwort));
		// Username is null, so the stored config is incomplete and getConfig still answers the
		// default Interval of 60 rather than 30.
		db.setConfig(new Config(null, "geheim", null, 30, 45, "ja", 120));
		assertEquals(Integer.valueOf(60), db.getConfig().Interval);
		// With every field filled, the stored values come back: Interval 30, MessageInterval 45,
		// SendInterval 120.
		db.updateConfig(new Config("fahrer", "geheim", null, 30, 45, "ja", 120));
		assertEquals(Arrays.asList("fahrer", 30, 45, 120),
				Arrays.asList(db.getConfig().Username, db.getConfig().Interval, db.getConfig().MessageInterval, db.getConfig().SendInterval));
	}

	@Test
	public void insertsKeepStoredIdsAndDeletesTakeOneType() {
		DB db = db();
		db.insertOrders(new ArrayList<DataItem>(Arrays.asList(item("1", "ORDER", "alt"))));
		// Id 1 is already stored, so this insert keeps the row with text "alt" and adds only id 2,
		// giving two orders.
		db.insertOrders(new ArrayList<DataItem>(Arrays.asList(item("1", "ORDER", "neu"), item("2", "ORDER", "zwei"))));
		db.insertAddresses(new ArrayList<DataItem>(Arrays.asList(item("3", "CUSTOMER", "Lager"))));
		db.insertMessages(new ArrayList<DataItem>(Arrays.asList(item("4", "MESSAGE", "Hallo"))));
		db.insertDriverStatus(new ArrayList<DataItem>(Arrays.asList(item("5", "DRIVERSTATUS", "Frei"))));
		assertEquals("alt", db.getDataItem("1").text);
		assertEquals(2, db.getAllOrderDataItems().size());

		// Messages survive the customer and driver-status deletes; only deleteAllDataItems clears
		// the orders as well.
		db.deleteAllCustomers();
		assertEquals(0, db.getAllCustomerDataItems().size());
		assertEquals(1, db.getAllMessageDataItems().size());
		db.deleteAllDriverStatus();
		assertEquals(0, db.getAllDriverStatus().size());
		assertEquals(1, db.getAllMessageDataItems().size());
		db.deleteAllDataItems();
		assertEquals(0, db.getAllOrderDataItems().size());
	}
}
