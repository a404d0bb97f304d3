/*
 * Static helpers for scheduling the repeating WPScheduler broadcast, installing and querying the
 * OUI vendor database, formatting hex IP addresses, checking whether WPService runs and formatting
 * the AppConstants release date. dbLoaded remembers a successful vendor database probe across
 * calls, and alarmManager holds the last AlarmManager fetched.
 */
package com.lorlera.wifiprotector;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.text.DateFormat;
import java.util.Calendar;

public final class WifiUtils {

    private static boolean dbLoaded = false;
    private static AlarmManager alarmManager;

    WifiUtils() {
    }

    static void startAlarm(Context context, int interval) {
        Intent intent = new Intent(context, WPScheduler.class);
        // startAlarm and cancelAlarm build identical intents with request code 0, so the
        // PendingIntent that is cancelled matches the one that was scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);                
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first broadcast fires at once and then repeats every interval milliseconds on the
        // RTC clock, which does not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent);
    }

    static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, WPScheduler.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);               
    }

    public static void createDatabase(Context context) {
        OuiDatabaseInstaller database = new OuiDatabaseInstaller(context);
        try {
            database.installDatabase();
        } catch (RuntimeException e) {
            throw new Error("Unable to create database");
        }
    }

    public static String lookupVendor(Context context, String macAddress) {
        String vendor = context.getString(R.string.unknown);
        String mac = null;
        try {
            if (macAddress.length() <= 0) return vendor;
        } catch (Exception e) {
            e.printStackTrace();
            return vendor;
        }
        mac = macAddress.toUpperCase();
        // Keeps the first three octets as the vendor prefix; for example "aa:bb:cc:dd:ee:ff"
        // becomes "AABBCC". A null or empty address has already returned the unknown string.
        mac = mac.substring(0, 2) + mac.substring(3, 5) + mac.substring(6, 8);
        // The database is probed with key 000000 until a probe finds a row. After that the flag
        // stays true and the probe is skipped.
        if (!dbLoaded) {
            OuiDatabase d = new OuiDatabase(context);
            d.open();
            Cursor c = d.getVendor("000000");
            if (c == null) dbLoaded = false;
            if (c.moveToFirst()) {
                if (c.getCount() > 0) {
                    dbLoaded = true;
                }
            }
            c.close();
            d.close();
        }
        if (dbLoaded) {
            OuiDatabase database = new OuiDatabase(context);
            database.open();
            // Lookups pass the lowercase prefix, and column 0 of the first row is taken as the
            // vendor name.
            Cursor cursor = database.getVendor(mac.toLowerCase());
            if (cursor.moveToFirst() && cursor.getCount() > 0) vendor = cursor.getString(0);
            cursor.close();
            database.close();
        }
        return vendor;
    }

    public static String hexToDottedDecimal(String hex) {
        String result = hex;
        String reversed = result.substring(6, 8) + result.substring(4, 6) + result.substring(2, 4) + result.substring(0, 2);
        try {
            StringBuffer sb = new StringBuffer("");
            for (int pos = 0; pos < reversed.length(); pos += 2) {
                int i = Integer.parseInt(reversed.substring(pos, pos + 2), 16);
                sb.append(i).append(".");
            }
            result = sb.toString().substring(0, sb.length() - 1);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WPService.class.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    public static String getCurrentDateString() {
        Calendar today = Calendar.getInstance();
        long current = today.getTimeInMillis() / 1000;
        today.set(AppConstants.releaseDate[0], AppConstants.releaseDate[1], AppConstants.releaseDate[2], 0, 0, 0);
        // Once the current time has reached the release date, returns that date formatted, not
        // today's date. Before then it returns null.
        if (current >= (today.getTimeInMillis() / 1000)) return DateFormat.getDateInstance().format(today.getTime());
        else return null;
    }

}
