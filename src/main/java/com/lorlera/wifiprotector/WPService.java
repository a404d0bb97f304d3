/*
 * Detects ARP spoofing of the Wi-Fi gateway by reading the kernel's route and ARP tables. Each
 * start command, sent on every alarm tick, runs checkStatus. So do the supplicant and screen-on
 * handlers, and the connectivity handler on connect. checkStatus finds the default gateway's IP
 * and MAC and compares them with the rest of the ARP table and with the gateway MAC first learned
 * on this network. setAttack acts only on a change of type or MAC: it writes a start or stop
 * entry, swaps the notification shield and broadcasts each change for the screens. Wi-Fi turning
 * off or disconnecting resets the state through clearState.
 */
package com.lorlera.wifiprotector;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the gateway's entry in the ARP table on every alarm tick and on Wi-Fi broadcasts, logs
 * attack start and stop, shows the shield notification and tells the screens about each change.
 */
public class WPService extends Service {
	private static final String logTag = "WiPr_WPService";
	/**
	 * Non-final so the paths can be redirected; Network.tables in the tests points both at files
	 * it writes.
	 */
	static String routeFile = "/proc/net/route";
	static String arpFile = "/proc/net/arp";

	private WPServiceReceiver receiver;
	private WPServicePrefsListener prefsListener;
	private SharedPreferences preferences;
	private WifiManager wifiManager;
	private int pollInterval = 5000;
	private boolean hideNotificationIcon = false;

	private String bssid;
	private String ssid;
	private String gatewayIp;
	private String gatewayMac;
	// the gateway MAC first seen on the current BSSID
	private String goodGatewayMac;
	private int attackType = 0;
	/**
	 * Empty rather than null while no attack is recorded, so the equals in setAttack and
	 * hasAttacker never meet null.
	 */
	private String attackerMac = "";
	private String attackerIp;
	/**
	 * Set from runCountermeasures and reset only by clearState, so it stays true after an attack
	 * ends while Wi-Fi stays up.
	 */
	private boolean staticGatewayMac = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "onCreate()");
		WifiUtils.createDatabase(this);
		new WPServiceHelper(this, this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		receiver = new WPServiceReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		prefsListener = new WPServicePrefsListener(this);
		preferences.registerOnSharedPreferenceChangeListener(prefsListener);
		// Loaded before startAlarm and the first notification, so both use the stored interval and
		// hide setting.
		loadPreferences();

		WifiUtils.startAlarm(this, pollInterval);
		if (!hideNotificationIcon) showNotification(R.drawable.shield_blue, "Status: normal");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The release date is past: stop without detecting anything.
		String expiredOn = WifiUtils.getCurrentDateString();
		if (expiredOn != null) {
			Log.d(logTag, "expired on " + expiredOn);
			stopSelf();
			return START_NOT_STICKY;
		}
		// Each start, including every tick from WPScheduler, runs one check.
		checkStatus();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy()");
		unregisterReceiver(receiver);
		preferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
		WifiUtils.cancelAlarm(this);
		cancelNotification();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new WPServiceBinder(this);
	}

	public void loadPreferences() {
		pollInterval = WifiProtectorPrefsListener.pollInterval(preferences);
		hideNotificationIcon = preferences.getBoolean("hideNotificationIcon", false);
	}

	/**
	 * One check: type 1 when the gateway's MAC also stands for another IP, type 2 when the
	 * gateway's MAC differs from the one first seen on this BSSID.
	 */
	void checkStatus() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String currentBssid = info == null ? null : info.getBSSID();
		// A changed BSSID drops the learned gateway MAC, including a change to or from null
		// through TextUtils.equals, so the next clean check learns the new network's MAC.
		if (!TextUtils.equals(currentBssid, bssid)) goodGatewayMac = null;
		bssid = currentBssid;
		ssid = info == null ? null : info.getSSID();

		gatewayIp = readGatewayIp();
		gatewayMac = null;
		List<String[]> arpTable = readArpTable();
		for (String[] entry : arpTable) {
			// No break, so if the gateway IP appears twice, the last entry's MAC wins.
			if (entry[0].equals(gatewayIp)) gatewayMac = entry[1];
		}
		int type = 0;
		String mac = "";
		String ip = null;
		if (gatewayMac != null) {
			ip = findIpByMac(arpTable, gatewayMac);
			// Type 1 is tested first, so a MAC that is already shared on a network's first check
			// is never learned as good.
			if (ip != null) {
				type = 1;
				mac = gatewayMac;
			} else if (goodGatewayMac == null) {
				goodGatewayMac = gatewayMac;
			} else if (!goodGatewayMac.equals(gatewayMac)) {
				type = 2;
				mac = gatewayMac;
			}
		}
		// With no gateway MAC, because there is no default route or no ARP entry for it, type 0
		// ends any recorded attack.
		setAttack(type, mac, ip);
	}

	// ip: the attacker's IP that the check found for mac, or null
	private void setAttack(int type, String mac, String ip) {
		// Repeated checks of an unchanged state return here, so nothing is logged or broadcast
		// twice.
		if (type == attackType && mac.equals(attackerMac)) return;
		if (type != 0 && attackType == 0) {
			attackerIp = ip;
			log(1, type, mac);
			if (!hideNotificationIcon) showNotification(R.drawable.shield_red, "Status: under attack");
		} else if (type == 0) {
			// The stop entry uses the previous type, MAC and stored IP, so it is written before
			// those fields are cleared or overwritten.
			log(2, attackType, attackerMac);
			if (!hideNotificationIcon) showNotification(R.drawable.shield_blue, "Status: normal");
			attackerIp = null;
		} else {
			// A move from one attack to another, by type or MAC, only replaces the IP: no log
			// entry and no new shield, but the broadcast still goes out.
			attackerIp = ip;
		}
		attackType = type;
		attackerMac = mac;
		broadcastAction(AppConstants.serviceStateAction);
	}

	// the database is opened only when an entry is written
	private void log(int logType, int detectionType, String mac) {
		LogDatabase log = new LogDatabase(this).open();
		// The learned good MAC fills the gateway MAC column, not the current one.
		log.insertEntry(logType, detectionType, ssid, gatewayIp, bssid, goodGatewayMac, mac, attackerIp);
		log.close();
	}

	private void clearState() {
		// Going through setAttack logs and broadcasts the end of a recorded attack; the learned
		// good MAC and the BSSID are kept.
		setAttack(0, "", null);
		gatewayIp = null;
		gatewayMac = null;
		staticGatewayMac = false;
	}

	private String readGatewayIp() {
		for (String[] route : readTable(routeFile)) {
			// the default route: destination 00000000, gateway in little-endian hex
			if (route.length > 2 && route[1].equals("00000000")) return WifiUtils.hexToDottedDecimal(route[2]);
		}
		return null;
	}

	// IP and MAC of each ARP entry that has a MAC
	private List<String[]> readArpTable() {
		List<String[]> entries = new ArrayList<String[]>();
		for (String[] row : readTable(arpFile)) {
			// Column 3 is the MAC; rows holding nullMacAddress are left out, so they never count
			// as the gateway or as a match.
			if (row.length > 3 && !row[3].equals(AppConstants.nullMacAddress)) entries.add(new String[] {row[0], row[3]});
		}
		return entries;
	}

	// the rows below the header line, split at white space
	private static List<String[]> readTable(String path) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				// Trimming first keeps a leading space from producing an empty first field; blank
				// lines are skipped.
				if (line.trim().length() > 0) rows.add(line.trim().split("\\s+"));
			}
			reader.close();
		} catch (IOException e) {
			// On a read error the rows read so far are returned, possibly none, which leaves the
			// gateway IP or MAC null.
			Log.e(logTag, "Error reading " + path, e);
		}
		return rows;
	}

	/**
	 * Returns the IP, other than the gateway's, that the ARP table holds for the MAC, or null.
	 */
	public String findIpByMac(String mac) {
		return findIpByMac(readArpTable(), mac);
	}

	private String findIpByMac(List<String[]> arpTable, String mac) {
		// A null or empty MAC gives null, so the empty MAC kept while no attack is recorded never
		// finds an IP.
		if (mac == null || mac.length() <= 0) return null;
		for (String[] entry : arpTable) {
			// MACs compare case-insensitively; the gateway's own entry is skipped, so only a
			// second IP for the same MAC counts.
			if (entry[1].equalsIgnoreCase(mac) && !entry[0].equals(gatewayIp)) return entry[0];
		}
		return null;
	}

	public String lookupVendor(String mac) {
		return WifiUtils.lookupVendor(this, mac);
	}

	/**
	 * Sets the good gateway MAC static through busybox's arp as root.
	 */
	public boolean runCountermeasures() {
		String busybox = BusyboxHelper.getBusyboxPath();
		// Without a busybox path, a gateway IP and a learned good MAC, nothing runs and the result
		// is false.
		if (busybox.length() <= 0 || gatewayIp == null || goodGatewayMac == null) return false;
		// Pins the learned good MAC, not the current gateway MAC, to the gateway IP; the flag
		// records whether the root command succeeded.
		staticGatewayMac = RootShell.executeAsRoot(busybox + " arp -s " + gatewayIp + " " + goodGatewayMac);
		return staticGatewayMac;
	}

	public void showNotification(int icon, String text) {
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, WifiProtector.class), 0);
		// The notification is ongoing and uses ID 1, the same ID that cancelNotification removes,
		// so each call replaces the shown shield.
		Notification notification = new Notification.Builder(this).setSmallIcon(icon).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setContentIntent(intent).setOngoing(true).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
	}

	public void cancelNotification() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
	}

	public void broadcastAction(String action) {
		sendBroadcast(new Intent(action));
	}

	void wifiStateChangedAction(Intent intent) {
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		// Only the disabled and disabling states clear; every other state is ignored.
		if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) clearState();
	}

	@SuppressWarnings("deprecation")
	void connectivityAction(Intent intent) {
		NetworkInfo network = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) return;
		if (network.isConnected()) {
			// a new connection: the gateway MAC is learned afresh
			goodGatewayMac = null;
			checkStatus();
		} else {
			clearState();
		}
	}

	void supplicantStateChangedAction(Intent intent) {
		checkStatus();
	}

	void supplicantConnectionChangeAction() {
		checkStatus();
	}

	void screenOnAction() {
		checkStatus();
	}

	public String getAttackerMac() {
		return attackerMac;
	}

	public int getAttackType() {
		return attackType;
	}

	public boolean hasAttacker() {
		return attackerMac.length() > 0;
	}

	public boolean isUnderAttack() {
		return attackType != 0;
	}

	public boolean hasStaticGatewayMacFlag() {
		return staticGatewayMac;
	}

	String getGatewayIp() {
		return gatewayIp;
	}

	String getGatewayMac() {
		return gatewayMac;
	}

	String getBssid() {
		return bssid;
	}

	String getSsid() {
		return ssid;
	}
}
