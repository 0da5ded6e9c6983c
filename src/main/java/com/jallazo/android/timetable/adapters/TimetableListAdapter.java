/*
 * Feeds a list view with timetable records held in timetableArray, each a map of database field
 * names to strings; the list must be assigned before the view asks for its count. getView reuses a
 * recycled row when one is passed in and takes its cached label references from the view tag.
 * Otherwise it inflates a new row and attaches a holder to it. Each row shows the timetable name
 * and, when the status equals Constants.STATUS_ACTIVE, the active label.
 */
package com.jallazo.android.timetable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
* Adapter class to show timetable information against views
*/
public class TimetableListAdapter extends BaseAdapter {

    public ArrayList<HashMap<String, String>> timetableArray;
    
    private final LayoutInflater mInflater;

    public TimetableListAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
    	return timetableArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the record stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	HashMap<String,String> currentDict = timetableArray.get(position);
        ViewHolder holder;
        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.list_item_master_timetables, null);
            holder = new ViewHolder();
            holder.titleLabel = view.findViewById(R.id.timetable_ll_title);
            holder.statusLabel = view.findViewById(R.id.timetable_ll_status);
            // Storing the holder in the tag lets later calls that pass this view as convertView
            // skip the findViewById lookups.
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        
        String title = currentDict.get(DatabaseFields.TIMETABLE_MASTER_NAME);
        // Both labels are set only when the record has a name.
        if (title != null){
	        holder.titleLabel.setText(title);
	        
	        String status = currentDict.get(DatabaseFields.TIMETABLE_MASTER_STATUS);
	        // The stored status is a string, so the constant is converted before comparison;
	        // Objects.equals also accepts a missing status, which leaves the label blank.
	        if (Objects.equals(status, Integer.toString(Constants.STATUS_ACTIVE))){
		        holder.statusLabel.setText(R.string.active_title);
	        }else{
		        holder.statusLabel.setText("");
	        }
        }

        return convertView;
    }

    private static final class ViewHolder {

        TextView titleLabel;
        TextView statusLabel;
    }

}
