package com.lorlera.wifiprotector;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

/**
 * Test helper: writes the route and ARP tables that WPService reads, and plays the host's part
 * of a running, bound WPService.
 */
final class Network {
	static final String GATEWAY_IP = "192.168.1.1";
	static final String GATEWAY_MAC = "00:00:00:00:00:01";
	static final String ATTACKER_IP = "192.168.1.66";
	static final String ATTACKER_MAC = "00:1a:11:00:00:66";

	/** The route table with 192.168.1.1 as gateway, and an ARP table of "ip mac" pairs. */
	static void tables(String... arp) throws IOException {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		write(new File(dir, "route"), "Iface\tDestination\tGateway \tFlags\tRefCnt\tUse\tMetric\tMask\n"
				+ "wlan0\t0001A8C0\t00000000\t0001\t0\t0\t0\t00FFFFFF\n"
				+ "wlan0\t00000000\t0101A8C0\t0003\t0\t0\t0\t00000000\n");
		String table = "IP address       HW type     Flags       HW address            Mask     Device\n";
		for (int i = 0; i < arp.length; i += 2) {
			table += arp[i] + "     0x1         0x2         " + arp[i + 1] + "     *        wlan0\n";
		}
		write(new File(dir, "arp"), table);
		WPService.routeFile = new File(dir, "route").getPath();
		WPService.arpFile = new File(dir, "arp").getPath();
	}

	static void clean() throws IOException {
		tables(GATEWAY_IP, GATEWAY_MAC, ATTACKER_IP, ATTACKER_MAC, "192.168.1.9", AppConstants.nullMacAddress);
	}

	static void spoofed() throws IOException {
		tables(GATEWAY_IP, ATTACKER_MAC, ATTACKER_IP, ATTACKER_MAC);
	}

	private static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/** Creates WPService and makes the host report it running and hand its binder to bindService. */
	static WPService runningService() {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf(wifi).setBSSID("02:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		WPService service = Robolectric.buildService(WPService.class).create().get();
		ComponentName name = new ComponentName(app, WPService.class);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = name;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, WPService.class)));
		return service;
	}

	/** A running, bound service that has checked a clean table. */
	static WPService cleanService() throws IOException {
		clean();
		WPService service = runningService();
		service.screenOnAction();
		return service;
	}

	/** A running, bound service that has seen the gateway's MAC spoofed after a clean check. */
	static WPService attackedService() throws IOException {
		WPService service = cleanService();
		spoofed();
		service.screenOnAction();
		return service;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
