/*
 * Fills a color grid from two parallel lists, IDs and hex codes, reusing cell views through a
 * ViewHolder stored as each view's tag.
 */
package com.jallazo.android.timetable.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallazo.android.timetable.R;

import java.util.ArrayList;

/**
 * Grid View adapter to display all colors dynamically, marking the selected one.
 */
@SuppressWarnings("ALL")

public class ColorGridAdapter extends BaseAdapter {

    /**
     * Public so the selection can be changed after construction; equals is called on it in
     * getView, so it must not be null.
     */
    public String selectedColorID;
    private Context mContext;
    /**
     * Parallel lists: index i in both describes the same color, and getCount uses colorIDArray, so
     * colorCodeArray needs at least as many entries.
     */
    private ArrayList<String> colorIDArray, colorCodeArray;
    private final LayoutInflater mInflater;

    public ColorGridAdapter(Context c, ArrayList<String> colorIDArray, ArrayList<String> colorCodeArray, String selectedColorID) {
        mContext = c;
        this.colorIDArray = colorIDArray;
        this.colorCodeArray = colorCodeArray;
        this.selectedColorID = selectedColorID;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return colorIDArray.size();
    }

    /**
     * Returns no item; getView works from the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder = null;
        // Codes are stored without the leading '#', so "ff8800" becomes "#ff8800" for
        // Color.parseColor, which throws IllegalArgumentException on an unparsable code.
        String colorCode = "#".concat(colorCodeArray.get(position));

        if (v == null) {
            // ViewHolder Pattern used here. Check "getView(int, View, ViewGroup)"
            //noinspection ConstantConditions
            v = mInflater.inflate(R.layout.color_grid_item, null);
            holder = new ViewHolder();

            holder.colorBackgroundView = v.findViewById(R.id.gridColorView);
            holder.checkBoxImage = v.findViewById(R.id.gridCheckMark);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.colorBackgroundView.setBackgroundColor(Color.parseColor(colorCode));

        if (selectedColorID.equals(colorIDArray.get(position))) {
            // The mark is hidden with alpha rather than visibility, so every cell keeps the same
            // layout; both branches set it because a recycled view carries the previous cell's
            // value.
            holder.checkBoxImage.setAlpha(1f);

        } else {
            holder.checkBoxImage.setAlpha(0f);
        }

        return v;
    }

    private final static class ViewHolder {
        View colorBackgroundView;
        ImageView checkBoxImage;
    }

}
