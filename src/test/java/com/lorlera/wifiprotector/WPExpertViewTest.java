/*
 * Drives WPExpertView through the main screen's menu intent three times: with no service, bound to
 * a service that has seen the gateway MAC spoofed, and after the tables turn clean again.
 */
package com.lorlera.wifiprotector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WPExpertViewTest {

	/**
	 * Shared with the other screen tests: sets up WifiProtector, clicks the menu item and returns
	 * the intent the click started.
	 */
	static Intent openFromMenu(int item) {
		WifiProtector main = Robolectric.buildActivity(WifiProtector.class).setup().get();
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	private static String status(Activity view) {
		return ((TextView) view.findViewById(R.id.expertStatusTextView)).getText().toString();
	}

	@Test
	public void showsNotRunningThenBoundServiceDetails() throws Exception {
		Intent intent = openFromMenu(R.id.menu_item_expert_view);
		WPExpertView view = Robolectric.buildActivity(WPExpertView.class, intent).setup().get();
		// No service is running, so no bind is made and the field stays null.
		assertEquals("Service not running or not bound.", status(view));

		WPService service = Network.attackedService();
		// A new activity is needed, because only one created after Network.attackedService sees
		// the service running and gets its binder.
		view = Robolectric.buildActivity(WPExpertView.class, intent).setup().get();
		// Idling runs the pending connection callback and broadcasts before the text is read.
		Network.idle();
		String text = status(view);
		assertTrue(text, text.startsWith("Gateway IP: " + Network.GATEWAY_IP + "\nGateway MAC: " + Network.ATTACKER_MAC));
		assertTrue(text, text.endsWith("Under attack (MAC compare)\nAttacker MAC: " + Network.ATTACKER_MAC
				+ " (Google, Inc.)\nAttacker IP: " + Network.ATTACKER_IP));

		Network.clean();
		// This check ends the recorded attack, and its broadcast refreshes the view that is still
		// open.
		service.screenOnAction();
		Network.idle();
		assertTrue(status(view).endsWith("\n\nNo attack detected."));
	}
}
