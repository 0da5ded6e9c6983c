/*
 * Shows the subjects of one day of one week from SharedInfo's currentTimetableInfo. Each row shows
 * its start time in 12-hour form on a background in the subject's light color. weekID and dayID
 * select the day and must be set before the list first asks for its count. The data is re-read
 * from SharedInfo on every getCount and getView call, so the adapter holds no copy.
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
 * List view adapter to display the subjects of one day of one week of the current timetable.
 */
public class DayDataListAdapter extends BaseAdapter {

    /**
     * weekID counts from 1 and picks list index weekID - 1; dayID counts from 0 and becomes the
     * string key dayID + 1. Example: weekID 2 and dayID 0 read index 1, key "1".
     */
    public int weekID, dayID;
    private final LayoutInflater mInflater;


    public DayDataListAdapter(Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return SharedInfo.getInstance().currentTimetableInfo
                .get(weekID - 1).get(String.valueOf(dayID + 1)).size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        String startTimeText;

        ArrayList<HashMap<String, String>> thisDayTimetable = SharedInfo.getInstance().currentTimetableInfo
                .get(weekID - 1).get(String.valueOf(dayID + 1));
        ViewHolder holder = null;

        if (v == null) {
            // ViewHolder Pattern used here. Check "getView(int, View, ViewGroup)"
            //noinspection ConstantConditions
            v = mInflater.inflate(R.layout.list_item_day_data, null);
            holder = new ViewHolder();

            holder.startTimeLabel = v.findViewById(R.id.start_time_label);
            holder.subjectLabel = v.findViewById(R.id.subject_name_label);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        final String startTimeToShow;
        String subjectNameToShow, colorToApplyID, colorToApply;
        subjectNameToShow = thisDayTimetable.get(position).get(DatabaseFields.TIMETABLE_SUBJECT_NAME);

        startTimeToShow = thisDayTimetable.get(position).get(DatabaseFields.TIMETABLE_START_TIME);

        // Converts the stored database date-time string to 12-hour text; if parsing returns null
        // or throws, the raw stored string is shown instead.
        if (startTimeToShow != null) {
            try {
                Date date24Hour = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(startTimeToShow);
                if (date24Hour != null)
                    startTimeText = SharedInfo.getInstance().timeFormatter12Hour.format(date24Hour);
                else
                    startTimeText = startTimeToShow;
            } catch (Exception e) {
                startTimeText = startTimeToShow;
                e.printStackTrace();
            }
        } else
            startTimeText = startTimeToShow;

        colorToApplyID = thisDayTimetable.get(position).get(DatabaseFields.TIMETABLE_SUBJECT_COLOR_ID);

        // Hex without '#', used when the row has no color ID.
        String backgroundColor = "efeff4";
        // The color ID must be a key in allColorsInfo; its COLOR_LIGHT entry is a hex code without
        // '#', prefixed below.
        if (colorToApplyID != null)
            colorToApply = SharedInfo.getInstance().allColorsInfo.get(colorToApplyID)
                    .get(DatabaseFields.COLOR_LIGHT);
        else
            colorToApply = backgroundColor;

        v.setBackgroundColor(Color.parseColor("#".concat(colorToApply)));

        holder.startTimeLabel.setText(startTimeText);

        holder.subjectLabel.setText(subjectNameToShow);


        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single list_item_day_data layout, so one view type lets any recycled
        // row be reused.
        return 1;
    }

    private static final class ViewHolder {
        TextView startTimeLabel;
        TextView subjectLabel;
    }

}
