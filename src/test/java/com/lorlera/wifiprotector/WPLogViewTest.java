/*
 * Covers the log screen and LogDatabase: the entries written by a real attack start and stop, the
 * empty list's placeholder, and the counting and deletion queries.
 */
package com.lorlera.wifiprotector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WPLogViewTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static TextView cell(ListView list, int row, int id) {
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
	}

	@Test
	public void listsAttackStartAndStopNewestFirst() throws Exception {
		WPService service = Network.attackedService();
		Network.clean();
		// The clean check after the spoofed one writes the stop entry, so the log holds one start
		// and one stop.
		service.screenOnAction();
		WPLogView view = Robolectric.buildActivity(WPLogView.class, WPExpertViewTest.openFromMenu(R.id.menu_item_log_view)).setup().get();
		ListView list = view.getListView();
		assertEquals(2, list.getAdapter().getCount());
		int green = app.getResources().getColor(R.color.green);
		int red = app.getResources().getColor(R.color.red);
		// Row 0 is the newest entry, the stop, drawn green; row 1 is the start, drawn red.
		assertEquals(green, cell(list, 0, R.id.logRowDate).getCurrentTextColor());
		assertEquals(red, cell(list, 1, R.id.logRowSsid).getCurrentTextColor());
		// The SSID is stored as WifiInfo returns it, in quotes.
		assertEquals("\"HomeNet\"", cell(list, 1, R.id.logRowSsid).getText().toString());
		assertTrue(cell(list, 1, R.id.logRowDate).getText().length() > 0);

		shadowOf(list).performItemClick(1);
		assertEquals("Attack start", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.startsWith("Detection: MAC compare\nDate: "));
		// The gateway MAC shown is the learned good one, not the spoofed one, because WPService
		// logs it that way.
		assertTrue(details, details.endsWith("\nGateway IP: " + Network.GATEWAY_IP + "\nGateway MAC: " + Network.GATEWAY_MAC
				+ "\nAttacker MAC: " + Network.ATTACKER_MAC + "\nAttacker IP: " + Network.ATTACKER_IP));
	}

	@Test
	public void emptyLogShowsTheEmptyLine() {
		WPLogView view = Robolectric.buildActivity(WPLogView.class).setup().get();
		// With no entries, the list's empty view is shown and holds the placeholder text.
		assertEquals(View.VISIBLE, view.getListView().getEmptyView().getVisibility());
		assertEquals("No attacks logged.", ((TextView) view.getListView().getEmptyView()).getText().toString());
	}

	@Test
	public void logDatabaseCountsAndDeletesBelowAnId() {
		LogDatabase log = new LogDatabase(app).open();
		for (int i = 0; i < 3; i++) log.insertEntry(1, 1, "ssid" + i, "ip", "bssid", "mac", "attacker", "ip");
		assertEquals(3, log.getTotalNumberOfEntries().getInt(0));
		// Ids start at 1, so three inserts give ids 1 to 3.
		assertEquals(1, log.getMinId().getInt(0));
		assertEquals(3, log.getMaxId().getInt(0));
		// Only id 1 lies below 2, so one row is deleted and the minimum id becomes 2.
		assertEquals(1, log.deleteBelowId(2));
		assertEquals(2, log.getTotalNumberOfEntries().getInt(0));
		assertEquals(2, log.getMinId().getInt(0));
	}
}
