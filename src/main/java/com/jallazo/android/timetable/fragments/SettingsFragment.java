/*
 * Settings screen that shows the stored timetable preferences, saves each change straight to the
 * settings table, and starts outside actions such as a support email, rating, sharing and store
 * listings. initView fills three spinners and two switches from the in-memory SharedInfo
 * singleton. Every listener calls saveSettings, which rereads all five controls, runs one UPDATE
 * through ExternalDbOpenHelper and then writes the same values back into SharedInfo, so the
 * database and memory stay in step. Spinner positions start at 0 while stored values start at 1,
 * so each side adds or subtracts 1. Row clicks go through onClick, and the store-specific helpers
 * branch on Constants.platformBuildFor.
 */
package com.jallazo.android.timetable.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallazo.android.timetable.Constants;
import com.jallazo.android.timetable.DatabaseFields;
import com.jallazo.android.timetable.ExternalDbOpenHelper;
import com.jallazo.android.timetable.R;
import com.jallazo.android.timetable.TimetableListActivity;
import com.jallazo.android.timetable.common.SharedInfo;

import java.util.List;

/**
 * Registered as the click listener for every settings row, so onClick receives the clicks from all
 * of them and tells them apart by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private static int REQUEST_CODE_DROP_BOX_BROWSER = 3;

    private int currentCloudOperation = Constants.OPERARION_NONE;

    private boolean cloudOperationRunning = false;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this empty
     * constructor must stay.
     */
    public SettingsFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Wires the row click listeners and loads each control from SharedInfo before attaching its
     * listener. Each control's stored value must already be loaded in SharedInfo, because nothing
     * here reads the database.
     */
    private void initView(View v){

        LinearLayout timetables_layout = v.findViewById(R.id.timetables_layout);
        LinearLayout reminder_picker_layout = v.findViewById(R.id.reminder_picker_layout);
        LinearLayout backup_dropbox_layout = v.findViewById(R.id.backup_dropbox_layout);
        LinearLayout restore_dropbox_layout = v.findViewById(R.id.restore_dropbox_layout);
        LinearLayout support_layout = v.findViewById(R.id.support_layout);
        LinearLayout rate_app_layout = v.findViewById(R.id.rate_app_layout);
        LinearLayout share_app_layout = v.findViewById(R.id.share_app_layout);
        LinearLayout more_apps_layout = v.findViewById(R.id.more_apps_layout);

        timetables_layout.setOnClickListener(this);
        reminder_picker_layout.setOnClickListener(this);
        backup_dropbox_layout.setOnClickListener(this);
        restore_dropbox_layout.setOnClickListener(this);
        support_layout.setOnClickListener(this);
        rate_app_layout.setOnClickListener(this);
        share_app_layout.setOnClickListener(this);
        more_apps_layout.setOnClickListener(this);

        // Snapshot of the in-memory settings. These locals only seed the widgets, and later
        // changes flow the other way through saveSettings.
        SharedInfo sharedInfo = SharedInfo.getInstance();
        int showWeekEnds = sharedInfo.showWeekEnds;
        int weekStartDay = sharedInfo.weekStartDay;
        int showPreciseTime = sharedInfo.showPreciseTime;
        int badgeValueType = sharedInfo.badgeValueType;
        int reminderTypeValue = sharedInfo.reminderTypeValue;

        Spinner reminderSpinner = v.findViewById(R.id.reminder_spinner);
        String[] reminderOptions = getResources().getStringArray(R.array.reminder_type_array);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, reminderOptions);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(adapter);
        // Stored values start at 1 and spinner positions start at 0, so a stored reminder type of
        // 1 selects position 0 and a stored 3 selects position 2. saveSettings reverses this by
        // adding 1.
        reminderSpinner.setSelection(reminderTypeValue - 1);
        // Any reminder choice saves all five settings at once, not only the reminder column.
        reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                saveSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        Spinner weekStartSpinner = v.findViewById(R.id.week_start_spinner);
        String[] weekStartOptions = getResources().getStringArray(R.array.week_start_day_options_array);

        ArrayAdapter<String> dayOptionsAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, weekStartOptions);

        dayOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weekStartSpinner.setAdapter(dayOptionsAdapter);
        // Same shift as the reminder spinner: a stored weekStartDay of 2 selects the second entry
        // of week_start_day_options_array, at position 1.
        weekStartSpinner.setSelection(weekStartDay - 1);
        weekStartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                saveSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        SwitchCompat showWeekendSwitch = v.findViewById(R.id.showWeekendSwitch);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not call saveSettings. It shows as checked only when the stored value is active.
        showWeekendSwitch.setChecked(showWeekEnds == Constants.STATUS_ACTIVE);
        showWeekendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                saveSettings();
            }
        });

        SwitchCompat preciseTimeSwitch = v.findViewById(R.id.preciseTimeSwitch);
        // The switch is on only when the stored value equals Constants.STATUS_ACTIVE, so any other
        // stored number shows as off. The listener is attached after setChecked, so loading it
        // does not trigger a save.
        preciseTimeSwitch.setChecked(showPreciseTime == Constants.STATUS_ACTIVE);
        preciseTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                saveSettings();
            }
        });

        Spinner badgeSpinner = v.findViewById(R.id.badge_spinner);
        String[] badgeOptions = getResources().getStringArray(R.array.badge_icon_options_array);

        ArrayAdapter<String> badgeOptionsAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, badgeOptions);

        badgeOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        badgeSpinner.setAdapter(badgeOptionsAdapter);
        // Stored badge type 1 maps to position 0 of badge_icon_options_array, the same shift as
        // the other spinners.
        badgeSpinner.setSelection(badgeValueType - 1);
        badgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                saveSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The more-apps row is hidden for these two build targets because openMoreApps has a
        // branch only for the other two targets and would do nothing here.
        if(Constants.platformBuildFor == Constants.BUILT_FOR.HUAWEI_APP_STORE ||
                Constants.platformBuildFor == Constants.BUILT_FOR.SAMSUNG_APP_STORE){

            more_apps_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the installed version name each time the screen resumes. The label is looked up
     * through the activity, so the fragment's view must already be attached.
     */
    @Override
    public void onResume() {

        super.onResume();

        Activity activity = getActivity();
        // The fragment can be detached when this runs, and then there is no package manager or
        // view to use.
        if(activity == null) return;

        PackageManager manager = activity.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            TextView versionLabel = activity.findViewById(R.id.version_value_label);
            versionLabel.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each row tap to its action by comparing the clicked view's id with the row ids set up
     * in initView.
     */
    @Override
    public void onClick(View v) {

        final FragmentActivity activity = getActivity();
        // Stops here while the fragment is detached, because every action needs a live activity to
        // start from.
        if(activity == null) return;

        int id = v.getId();
        if(id == R.id.timetables_layout){
            Intent intent = new Intent(getActivity(), TimetableListActivity.class);
            startActivity(intent);

        } else if(id == R.id.reminder_picker_layout){

        } else if(id == R.id.support_layout){
            startSupportRequest();
        } else if(id == R.id.rate_app_layout){
            rateThisApp(activity);
        } else if(id == R.id.share_app_layout){
            shareThisApp(activity);
        } else if(id == R.id.more_apps_layout){
            openMoreApps(activity);
        }
    }

    /**
     * Rereads every control from the activity's view tree rather than taking the changed value
     * from the listener, so one call writes a consistent set of all five settings whichever
     * control fired.
     */
    private void saveSettings(){

        Activity activity = getActivity();
        // Listeners can fire after the fragment is detached, and then there is no activity to look
        // up the controls or open the database.
        if(activity == null) return;

        ExternalDbOpenHelper openHelper = ExternalDbOpenHelper.getInstance(activity, Constants.DATABASE_NAME);

        Spinner reminderSpinner = activity.findViewById(R.id.reminder_spinner);
        // Position plus 1 gives the stored value, so the third reminder entry, at position 2, is
        // saved as 3.
        int reminderTypeValue = reminderSpinner.getSelectedItemPosition() + 1;

        Spinner weekStartSpinner = activity.findViewById(R.id.week_start_spinner);
        int weekStartDay = weekStartSpinner.getSelectedItemPosition() + 1;

        Spinner badgeSpinner = activity.findViewById(R.id.badge_spinner);
        int badgeValueType = badgeSpinner.getSelectedItemPosition() + 1;

        SwitchCompat showWeekendSwitch = activity.findViewById(R.id.showWeekendSwitch);
        // Switches save as Constants.STATUS_ACTIVE when checked and Constants.STATUS_INACTIVE
        // otherwise, the two values initView compares against.
        int showWeekEnds = showWeekendSwitch.isChecked() ? Constants.STATUS_ACTIVE:Constants.STATUS_INACTIVE;

        SwitchCompat preciseTimeSwitch = activity.findViewById(R.id.preciseTimeSwitch);
        int showPreciseTime = preciseTimeSwitch.isChecked() ? Constants.STATUS_ACTIVE:Constants.STATUS_INACTIVE;

        // The statement has no WHERE clause, so it sets these five columns on every row of the
        // settings table.
        String updateQuery = "UPDATE " + DatabaseFields.TABLE_SETTINGS + " SET " +
                DatabaseFields.SETTINGS_SHOW_WEEKENDS + "=?, " +
                DatabaseFields.SETTINGS_WEEK_START_DAY + "=?, " +
                DatabaseFields.SETTINGS_PRECISE_TIME + "=?, " +
                DatabaseFields.SETTINGS_BADGE_ICON_TYPE + "=?, " +
                DatabaseFields.SETTINGS_REMINDER_TYPE + "=?";

        SQLiteDatabase db = openHelper.database;
        // The values are bound as ? arguments in the same order as the columns in the SET list.
        // Reordering one list without the other would store values in the wrong columns.
        db.execSQL(updateQuery, new String[]{String.valueOf(showWeekEnds), String.valueOf(weekStartDay),
                String.valueOf(showPreciseTime), String.valueOf(badgeValueType),
                String.valueOf(reminderTypeValue)});

        //Update settings in memory
        SharedInfo sharedInfo = SharedInfo.getInstance();
        // SharedInfo is updated only after execSQL returns, so if the write throws, memory keeps
        // the old values and still matches the database.
        sharedInfo.weekStartDay = weekStartDay;
        sharedInfo.showWeekEnds = showWeekEnds;
        sharedInfo.showPreciseTime = showPreciseTime;
        sharedInfo.badgeValueType = badgeValueType;
        sharedInfo.reminderTypeValue = reminderTypeValue;
    }

    /**
     * Builds a support email to Constants.SUPPORT_EMAIL whose subject names the store build and
     * whose body ends with device and app details, then lets the user pick an email app.
     */
    @SuppressWarnings("all")
    private void startSupportRequest(){

        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, unlike ACTION_SEND.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Constants.SUPPORT_EMAIL, null));

        // Stays empty when the build target matches none of the four branches, so the email is
        // sent with a blank subject.
        String subject = "";
        if(Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE){
            subject = String.format(getString(R.string.support_request_subject), getString(R.string.app_name));
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE){
            subject = String.format(getString(R.string.support_request_subject_amazon), getString(R.string.app_name));
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.HUAWEI_APP_STORE){
            subject = String.format(getString(R.string.support_request_subject_huawei), getString(R.string.app_name));
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.SAMSUNG_APP_STORE){
            subject = String.format(getString(R.string.support_request_subject_samsung), getString(R.string.app_name));
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info;
        // Stays "n/a" when the package lookup fails, so the body always has a version line.
        String version = "n/a";
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ignored){}

        String bodyString = getString(R.string.support_request_body);

        // Appends a separator and device facts from android.os.Build so each request carries OS
        // release, brand, model and manufacturer without the user typing them.
        bodyString += "\n" + "\n----------------------------------"
        + "\n Device OS: Android "
                + "\n Device OS version: " + Build.VERSION.RELEASE
                + "\n App Version: " + version
                + "\n Device Brand: " + Build.BRAND
                + "\n Device Model: " + Build.MODEL
                + "\n Device Manufacturer: " + Build.MANUFACTURER;

        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyString);
        // createChooser always shows the picker, even when a default email app is set.
        startActivity(Intent.createChooser(emailIntent, "Send Support Request"));
    }

    /**
     * Opens the app's store listing for the current build target. Play and Amazon first try the
     * store app's own URI scheme and, when no activity can handle it, open the web listing
     * instead.
     */
    private void rateThisApp(Context context){

        if(Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE) {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
            // MULTIPLE_TASK opens it in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(goToMarket);
            } catch (android.content.ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE){
            Uri uri = Uri.parse("amzn://apps/android?p=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(goToMarket);
            } catch (android.content.ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName())));
            }
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.HUAWEI_APP_STORE){
            startHuaweiAppGallery(context);
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.SAMSUNG_APP_STORE){
            startSamsungAppStore(context);
        }
    }

    /**
     * Opens the listing through the samsungapps scheme and falls back to the web detail page when
     * ActivityNotFoundException is thrown.
     */
    private void startSamsungAppStore(@NonNull Context context){

        String packageName = context.getPackageName();

        Uri uri = Uri.parse("samsungapps://ProductDetail/" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName)));
        }
    }

    /**
     * Looks for activities that can handle the appmarket URI and uses the one from the
     * com.huawei.appmarket package, so another app that claims the scheme is never picked.
     */
    private void startHuaweiAppGallery(@NonNull Context context){
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + context.getPackageName()));
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(marketIntent, 0);
        boolean hasAnyMarket = false;
        for (ResolveInfo info : list) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.huawei.appmarket")) {
                ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                // NEW_TASK with RESET_TASK_IF_NEEDED and CLEAR_TOP opens the gallery in a fresh or
                // reset task rather than on top of this app.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                marketIntent.setComponent(cn);
                startActivity(marketIntent);
                hasAnyMarket = true;
                break;
            }
        }
        // Runs when no matching activity was found, including when the query returns an empty
        // list, and opens the web page instead.
        if(!hasAnyMarket) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/APP_ID_PLACEHOLDER")));
        }
    }

    /**
     * Sends a plain-text share message made from share_app_string with the app name, plus a store
     * link chosen by build target, to whatever app handles ACTION_SEND.
     */
    private void shareThisApp(@NonNull Context context){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String shareStringTemplate = getString(R.string.share_app_string);

        String shareString = String.format(shareStringTemplate, getString(R.string.app_name));

        // For a build target that matches no branch, the message is sent with no link.
        if(Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE) {
            shareString += "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE){
            shareString += "\n\n" + "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.HUAWEI_APP_STORE){
            shareString += "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.SAMSUNG_APP_STORE){
            shareString += "\n\n" + "http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.getPackageName();
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        sendIntent.setType("text/plain");
        // Started directly without a chooser, so the system picks or asks for the handling app.
        context.startActivity(sendIntent);
    }

    /**
     * Opens the developer's full app list for Play and Amazon builds only. The other targets have
     * no branch here, which is why initView hides this row for them.
     */
    private void openMoreApps(@NonNull Context context){

        if(Constants.platformBuildFor == Constants.BUILT_FOR.GOOGLE_PLAY_STORE) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(browserIntent);
            } catch (android.content.ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            }
        } else if(Constants.platformBuildFor == Constants.BUILT_FOR.AMAZON_APP_STORE){
            // showAll=1 asks the Amazon store for every app from the developer, not only this one
            // listing.
            Uri uri = Uri.parse("amzn://apps/android?p=" + context.getPackageName()+ "&showAll=1");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(browserIntent);
            } catch (android.content.ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName()+ "&showAll=1")));
            }
        }
    }
}
