/*
 * Lists the logged detection events from LogDatabase and shows one event's stored columns in a
 * dialog when its row is clicked. The database is opened in onCreate. It feeds the list adapter
 * through the cursor of getEntries and answers the per-row lookup in onListItemClick. onDestroy
 * closes it.
 */
package com.lorlera.wifiprotector;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.text.DateFormat;

/**
 * The attack log, newest first; touching an entry shows its details.
 */
public class WPLogView extends ListActivity {
	private LogDatabase database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_view);
		database = new LogDatabase(this).open();
		setListAdapter(new LogCursorAdapter(this, database.getEntries(),
				new String[] {LogDatabaseHelper.KEY_DATE, LogDatabaseHelper.KEY_SSID}, new int[] {R.id.logRowDate, R.id.logRowSsid}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// id is the adapter's row id, which is used to fetch that entry's row.
		Cursor entry = database.getEntryById(id);
		// Columns follow the order of WPService.log's insert: 2 log type, 3 detection type, 4
		// SSID, 5 gateway IP, 6 BSSID, 7 learned gateway MAC, 8 and 9 the suspect MAC and IP. The
		// date in column 1 is in seconds, so a stored 60 becomes 60000 ms.
		String details = "Detection: " + AppConstants.attackReasons[entry.getInt(3)]
				+ "\nDate: " + DateFormat.getDateTimeInstance().format(entry.getLong(1) * 1000L)
				+ "\nSSID: " + entry.getString(4)
				+ "\nBSSID: " + entry.getString(6)
				+ "\nGateway IP: " + entry.getString(5)
				+ "\nGateway MAC: " + entry.getString(7)
				+ "\nAttacker MAC: " + entry.getString(8)
				+ "\nAttacker IP: " + entry.getString(9);
		new AlertDialog.Builder(this).setTitle(LogDatabase.logTypeNames[entry.getInt(2)]).setMessage(details)
				.setNeutralButton(android.R.string.ok, null).show();
		// The dialog text is already built, so the cursor can be closed here.
		entry.close();
	}
}
