/*
 * Covers the main screen together with WPService: the service start sent at setup, the service
 * stopping itself in its start command, and the shield and status text for clean and spoofed
 * tables. It also covers the shield button's two actions and the menu's dialog and screens.
 */
package com.lorlera.wifiprotector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class WifiProtectorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String status(WifiProtector activity) {
		return ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString();
	}

	private static int shield(WifiProtector activity) {
		return shadowOf(((ImageButton) activity.findViewById(R.id.shieldImageButton)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchedTodayStartsServiceWhichStopsAsExpired() {
		WifiProtector activity = Robolectric.buildActivity(WifiProtector.class).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WPService.class.getName(), started.getComponent().getClassName());
		// getCurrentDateString returns non-null here, so the start command stops the service
		// instead of checking.
		ServiceController<WPService> service = Robolectric.buildService(WPService.class, started).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(R.drawable.shield_grey_150, shield(activity));
		assertEquals("Service not running.\nExpired on " + WifiUtils.getCurrentDateString() + ".", status(activity));
	}

	@Test
	public void boundServiceShowsBlueThenRedWithAttacker() throws Exception {
		WPService service = Network.cleanService();
		WifiProtector activity = Robolectric.buildActivity(WifiProtector.class).setup().get();
		// Idling delivers the binding callback and broadcasts before the shield is read.
		Network.idle();
		assertEquals(R.drawable.shield_blue_150, shield(activity));
		assertEquals("Status: normal", status(activity));

		Network.spoofed();
		service.screenOnAction();
		Network.idle();
		assertEquals(R.drawable.shield_red_150, shield(activity));
		// The status text puts the MAC, the vendor and the IP each on their own line.
		assertEquals("Status: under attack (MAC compare).\nAttacker MAC address:\n" + Network.ATTACKER_MAC
				+ "\n(Google, Inc.)\nAttacker IP address:\n" + Network.ATTACKER_IP, status(activity));
	}

	@Test
	public void shieldStartsStoppedService() {
		WifiProtector activity = Robolectric.buildActivity(WifiProtector.class).setup().get();
		// Clears the start sent during setup, so only the click's start is seen.
		shadowOf(app).clearStartedServices();
		// With no service running, the shield button starts it.
		activity.findViewById(R.id.shieldImageButton).performClick();
		assertEquals(WPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Detection enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shieldRunsCountermeasuresOnlyAgainstAnAttacker() throws Exception {
		WPService service = Network.cleanService();
		WifiProtector activity = Robolectric.buildActivity(WifiProtector.class).setup().get();
		Network.idle();
		// The file named by SU_LOG gets a line for each root command, as the assertions below rely
		// on, so its line count shows whether any command ran.
		String su = System.getenv("SU_LOG");
		long before = Files.readAllLines(Paths.get(su)).size();
		activity.findViewById(R.id.shieldImageButton).performClick();
		// With no recorded attack, the click runs no root command.
		assertEquals(before, Files.readAllLines(Paths.get(su)).size());

		Network.spoofed();
		service.screenOnAction();
		Network.idle();
		activity.findViewById(R.id.shieldImageButton).performClick();
		// The pinned MAC is the learned good one, ending 01, not the spoofed one; busybox sits in
		// the app's files directory.
		String arp = app.getFilesDir().getAbsolutePath() + "/busybox arp -s " + Network.GATEWAY_IP + " " + Network.GATEWAY_MAC;
		assertTrue(Files.readAllLines(Paths.get(su)).contains(arp));
		assertEquals("Countermeasures started", ShadowToast.getTextOfLatestToast());

		Network.clean();
		service.screenOnAction();
		Network.idle();
		assertEquals(R.drawable.shield_blue_150, shield(activity));
		// The static flag stays set after the attack ends, so the status adds the prevention line.
		assertEquals("Status: normal\nAttack prevention active", status(activity));
	}

	@Test
	public void menuShowsAboutAndStartsScreens() {
		WifiProtector activity = Robolectric.buildActivity(WifiProtector.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_item_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(about).getMessage().toString().startsWith("\nVersion 1.2 (12)\n\nDetection of"));
		// Menu items and screens pair by index.
		int[] items = {R.id.menu_item_expert_view, R.id.menu_item_preferences, R.id.menu_item_log_view};
		Class<?>[] screens = {WPExpertView.class, WPPreferences.class, WPLogView.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
