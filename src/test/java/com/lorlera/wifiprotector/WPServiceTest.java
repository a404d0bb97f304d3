/*
 * Exercises WPService on the tables that Network writes: both detection types with their start and
 * stop log entries, the reset when Wi-Fi turns off, and the path from alarm to WPScheduler to a
 * service start.
 */
package com.lorlera.wifiprotector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WPServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Checks notification 1's icon and text and that the newest broadcast is the state action,
	 * then clears the broadcasts so the next call sees only later ones.
	 */
	private void assertShield(int icon, String text) {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(icon, notification.getSmallIcon().getResId());
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals(AppConstants.serviceStateAction, broadcasts.get(broadcasts.size() - 1).getAction());
		shadowOf(app).clearBroadcastIntents();
	}

	/**
	 * Reads the row under the cursor and moves on, so successive calls walk the log newest first.
	 */
	private static void assertEntry(Cursor entry, int logType, int detection, String attackerMac, String attackerIp) {
		assertEquals(logType, entry.getInt(2));
		assertEquals(detection, entry.getInt(3));
		assertEquals(Network.GATEWAY_IP, entry.getString(5));
		assertEquals(Network.GATEWAY_MAC, entry.getString(7));
		assertEquals(attackerMac, entry.getString(8));
		assertEquals(attackerIp, entry.getString(9));
		entry.moveToNext();
	}

	@Test
	public void detectsBothAttackTypesAndLogsStartAndStop() throws Exception {
		WPService service = Network.cleanService();
		assertFalse(service.hasAttacker());

		Network.spoofed();
		service.supplicantConnectionChangeAction();
		assertEquals(1, service.getAttackType());
		assertEquals(Network.ATTACKER_MAC, service.getAttackerMac());
		assertEquals(Network.ATTACKER_IP, service.findIpByMac(service.getAttackerMac()));
		assertShield(R.drawable.shield_red, "Status: under attack");

		Network.clean();
		service.screenOnAction();
		assertFalse(service.isUnderAttack());
		assertShield(R.drawable.shield_blue, "Status: normal");

		String other = "00:00:00:00:00:77";
		// The gateway alone sits at a new MAC while the BSSID is unchanged, so it differs from the
		// learned good MAC and gives type 2.
		Network.tables(Network.GATEWAY_IP, other);
		service.screenOnAction();
		assertEquals(2, service.getAttackType());
		assertEquals(other, service.getAttackerMac());
		Network.clean();
		service.screenOnAction();

		Cursor log = new LogDatabase(app).open().getEntries();
		// Two starts and two stops, newest first; the type 2 entries have no IP because no other
		// ARP entry holds that MAC.
		assertEquals(4, log.getCount());
		assertEntry(log, 2, 2, other, null);
		assertEntry(log, 1, 2, other, null);
		assertEntry(log, 2, 1, Network.ATTACKER_MAC, Network.ATTACKER_IP);
		assertEntry(log, 1, 1, Network.ATTACKER_MAC, Network.ATTACKER_IP);
	}

	@Test
	public void wifiOffClearsTheState() throws Exception {
		WPService service = Network.attackedService();
		assertTrue(service.runCountermeasures());
		assertTrue(service.hasStaticGatewayMacFlag());

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		// Idling delivers the broadcast to the service's receiver.
		Network.idle();
		assertFalse(service.hasAttacker());
		assertFalse(service.hasStaticGatewayMacFlag());
		assertNull(service.getGatewayIp());
		// With the gateway IP cleared, countermeasures no longer run.
		assertFalse(service.runCountermeasures());
	}

	@Test
	public void alarmTickStartsTheService() {
		WPService service = Robolectric.buildService(WPService.class).create().get();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// onCreate schedules the repeating alarm at the 5000 ms default.
		assertEquals(5000, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
		new WPScheduler().onReceive(app, new Intent());
		// The tick only starts the service; the check itself runs in the start command.
		assertEquals(WPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
