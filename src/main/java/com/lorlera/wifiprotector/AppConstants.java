package com.lorlera.wifiprotector;

public final class AppConstants {
	public static String nullMacAddress = "00:00:00:00:00:00";
	/**
	 * Broadcast action that WifiProtector filters on to refresh its status.
	 */
	public static String serviceStateAction = "com.lorlera.wifiprotector.WPSERVICE_STATE_CHANGE";
	public static String dataDirectory = "/WifiProtector/";
	public static String ouiFileName = "oui_compiled.txt";
	public static final String[] attackReasons = {"", "MAC compare","BSSID analysis"}; // indexed by attack type: 1 is MAC compare, 2 is BSSID analysis
	public static int[] releaseDate = {2013,11,31}; // year, month, day
}
