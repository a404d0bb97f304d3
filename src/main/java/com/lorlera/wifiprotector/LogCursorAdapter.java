/*
 * Renders log rows from a cursor into log_row views, showing each entry's time and SSID in a color
 * chosen by the entry's type. getView reads columns by fixed index, so the cursor must keep the
 * timestamp at column 1, the type at 2 and the SSID at 4.
 */
package com.lorlera.wifiprotector;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

public final class LogCursorAdapter extends SimpleCursorAdapter {

    Cursor cursor;
    Context context;
    Activity activity;

    public LogCursorAdapter(Context context, Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.log_row, cursor, from, to);
        this.cursor = cursor;
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and only a missing one is inflated.
        if (convertView == null) convertView = View.inflate(this.context, R.layout.log_row, null);
        // The adapter's single cursor is repositioned for every row, so the reads below refer to
        // this row.
        this.cursor.moveToPosition(position);
        TextView timestamp = (TextView) convertView.findViewById(R.id.logRowDate);
        TextView ssid = (TextView) convertView.findViewById(R.id.logRowSsid);
        int logType = this.cursor.getInt(2);
        int color;
        switch (logType) {
            case 1:
                color = this.context.getResources().getColor(R.color.red);
                break;
            case 2:
                color = this.context.getResources().getColor(R.color.green);
                break;
            default:
                color = this.context.getResources().getColor(R.color.white);
                break;
        }
        Calendar calendar = Calendar.getInstance();
        // Column 1 holds epoch seconds as text. Multiplying by 1000L in long arithmetic gives
        // milliseconds without int overflow; for example "90" becomes 90000 ms.
        calendar.setTimeInMillis(Integer.parseInt(this.cursor.getString(1)) * 1000L);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        timestamp.setText(dateFormat.format(calendar.getTime()));
        timestamp.setTextColor(color);
        ssid.setText(this.cursor.getString(4));
        ssid.setTextColor(color);        
        return convertView;
    }
       
}
