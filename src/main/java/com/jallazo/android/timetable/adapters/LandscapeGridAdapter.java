/*
 * Fills the landscape timetable grid from a flat list of cell maps, one map per cell in display
 * order. Each cell gets the light color of its subject, or white when it has none, along with its
 * subject name and its start time converted to 12-hour text. Cells whose map holds a "header" key
 * are styled as titles instead. Views are recycled through a ViewHolder, so every styling choice
 * is set on both branches.
 */
package com.jallazo.android.timetable.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.R;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Grid View adapter to display table in Landscape Mode
 */
@SuppressWarnings("ALL")

public class LandscapeGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; a cell map may carry subject name, start time, color ID and the "header"
     * marker, and missing keys read as null.
     */
    private ArrayList<HashMap<String, String>> refinedTimeTableData;
    private final LayoutInflater mInflater;

    public LandscapeGridAdapter(ArrayList<HashMap<String, String>> timeTableData, Context c) {
        mContext = c;
        this.refinedTimeTableData = timeTableData;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return refinedTimeTableData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        String startTimeToShow, startTimeText = "";
        int colorToSet = Color.WHITE;
        String subjectName = "";
        ViewHolder holder = null;
        if (v == null) {
            // ViewHolder Pattern used here. Check "getView(int, View, ViewGroup)"
            //noinspection ConstantConditions
            v = mInflater.inflate(R.layout.landscape_timetable_grid_item, null);

            holder = new ViewHolder();
            holder.subjectNameLabel = v.findViewById(R.id.landscape_grid_subject_name);
            holder.startTimeLabel = v.findViewById(R.id.landscape_grid_start_time);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        String colorToApplyID = refinedTimeTableData.get(position).get(DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID);
        String colorToApply;
        String backgroundColor = "ffffff";
        // A present color ID must exist in SharedInfo's allColorsInfo; its COLOR_LIGHT value is
        // hex without '#'.
        if (colorToApplyID != null)
            colorToApply = SharedInfo.getInstance().allColorsInfo.get(colorToApplyID)
                    .get(DatabaseFields.COLOR_LIGHT);
        else
            colorToApply = backgroundColor;
        // Example: a light value "ffe0b2" becomes "#ffe0b2"; a cell with no color ID gets
        // "#ffffff".
        colorToSet = Color.parseColor("#".concat(colorToApply));

        startTimeToShow = refinedTimeTableData.get(position).get(DatabaseFields.TIMETABLE_START_TIME);

        // A parse error keeps the raw stored string, and a null time becomes empty text, so a
        // missing time leaves the label blank.
        if (startTimeToShow != null) {
            try {
                Date date24Hour = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(startTimeToShow);
                if (date24Hour != null)
                    startTimeToShow = SharedInfo.getInstance().timeFormatter12Hour.format(date24Hour);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startTimeToShow = "";
        }

        if (startTimeToShow != null)
            startTimeText = startTimeToShow;

        // Header cells also take their title from this subject name field.
        subjectName = refinedTimeTableData.get(position).get(DatabaseFields.TIMETABLE_SUBJECT_NAME);


        holder.subjectNameLabel.setText(subjectName);
        holder.startTimeLabel.setText(startTimeText);

        // header cells show only their title, in black
        String val = refinedTimeTableData.get(position).get("header");
        if (val != null) {
            holder.subjectNameLabel.setTextColor(Color.BLACK);
            holder.startTimeLabel.setVisibility(View.GONE);
        } else {
            // Reset here because a recycled view may come from a header cell and would otherwise
            // keep black text and a hidden time.
            holder.subjectNameLabel.setTextColor(Color.WHITE);
            holder.startTimeLabel.setVisibility(View.VISIBLE);
        }

        v.setBackgroundColor(colorToSet);

        return v;
    }

    private final static class ViewHolder {
        TextView subjectNameLabel;
        TextView startTimeLabel;
    }

}
