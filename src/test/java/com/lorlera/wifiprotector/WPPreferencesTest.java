/*
 * Checks the settings screen's keys and that each changed setting takes effect at once. The poll
 * interval reschedules the alarm, the hide flag removes and restores the notification, and the
 * background flag changes a newly built main screen.
 */
package com.lorlera.wifiprotector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WPPreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	@SuppressWarnings("deprecation")
	public void screenListsTheSettings() {
		PreferenceActivity screen = Robolectric.buildActivity(WPPreferences.class,
				WPExpertViewTest.openFromMenu(R.id.menu_item_preferences)).setup().get();
		for (String key : new String[] {"pollInterval", "hideNotificationIcon", "loadBackgroundImage"}) {
			assertNotNull(key, screen.findPreference(key));
		}
		// The stored value is "5", in seconds, matching the service's 5000 ms default.
		assertEquals("5", prefs.getString("pollInterval", null));
	}

	@Test
	public void changesReachTheMainScreen() throws Exception {
		WPService service = Network.cleanService();
		// The main screen must be set up before the changes, so that its preference listener is
		// registered alongside the service's.
		Robolectric.buildActivity(WifiProtector.class).setup();
		Network.idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Each round sets 12, seen as a 12000 ms alarm, then a value that falls back to 5000 ms:
		// "0" in the first round and the empty string in the second.
		for (String fallsBack : new String[] {"0", ""}) {
			prefs.edit().putString("pollInterval", "12").commit();
			assertEquals(12000, alarms.getNextScheduledAlarm().getIntervalMs());
			prefs.edit().putString("pollInterval", fallsBack).commit();
			assertEquals(5000, alarms.getNextScheduledAlarm().getIntervalMs());
		}

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		prefs.edit().putBoolean("hideNotificationIcon", true).commit();
		// Hiding the icon removes notification 1 at once.
		assertNull(notifications.getNotification(1));
		Network.spoofed();
		service.screenOnAction();
		// A new attack with the icon hidden posts no shield.
		assertNull(notifications.getNotification(1));
		prefs.edit().putBoolean("hideNotificationIcon", false).commit();
		// Showing the icon again posts the shield for the current state, which is red here.
		assertEquals(R.drawable.shield_red, notifications.getNotification(1).getSmallIcon().getResId());

		prefs.edit().putBoolean("loadBackgroundImage", true).commit();
		WifiProtector main = Robolectric.buildActivity(WifiProtector.class).setup().get();
		assertEquals(R.drawable.background, shadowOf(main.findViewById(R.id.shieldImageButton).getRootView().getBackground()).getCreatedFromResId());
	}
}
