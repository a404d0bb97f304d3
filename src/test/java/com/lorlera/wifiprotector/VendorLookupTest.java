/*
 * Checks WifiUtils.lookupVendor against the database that WifiUtils.createDatabase installs: two
 * known MAC prefixes return their vendor names, and both an unlisted prefix and an empty string
 * return "unknown".
 */
package com.lorlera.wifiprotector;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VendorLookupTest {

	@Test
	public void installedDatabaseNamesVendors() {
		Application app = RuntimeEnvironment.getApplication();
		WifiUtils.createDatabase(app);
		assertEquals("Google, Inc.", WifiUtils.lookupVendor(app, "00:1a:11:dd:ee:ff"));
		assertEquals("XEROX CORPORATION", WifiUtils.lookupVendor(app, "00:00:00:00:00:01"));
		assertEquals("unknown", WifiUtils.lookupVendor(app, "ff:ff:fe:00:00:00"));
		assertEquals("unknown", WifiUtils.lookupVendor(app, ""));
	}
}
