/*
 * Shows the installed apps held by LoadAppsTask in a ListView backed by CustomListViewAdapter, and
 * hands each row tap to the adapter by position. onResume reloads Constants and rebuilds the
 * adapter every time the screen returns. onPause commits the Constants changes and then broadcasts
 * to StartServiceReceiver, so choices made while the screen is visible are stored before the
 * screen goes away. Banner and full-screen ads are set up at creation. Back is routed through
 * MainActivity with a finish flag instead of simply closing this screen.
 */
package com.solladex.applock.pattern;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solladex.applock.pattern.receiver.StartServiceReceiver;
import com.solladex.applock.pattern.util.AppRater;
import com.solladex.applock.pattern.util.Constants;
import com.solladex.applock.pattern.util.Item;
import com.solladex.applock.pattern.util.LoadAppsTask;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class AppListActivity extends AppCompatActivity {
    private ListView listView;
    public static final boolean IS_GOOGLE = true;
    /**
     * Replaced with a new adapter on each onResume, so it is null until the first resume.
     */
    private CustomListViewAdapter customListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupStatusBar();
        setContentView(R.layout.activity_app_list);
        setupActionBar();

        AdView bannerAdView = (AdView) findViewById(R.id.adMobView);

        // The emulator and the two listed hashed device ids receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D905B4E614F35E01AC5B3033DA5BA269")
                .addTestDevice("600A8EF6C98B4C13B8FB8545D03542B2")
                .build();

        bannerAdView.loadAd(adRequest);

        // Disabling the initial splash ad
        StartAppAd.disableSplash();
        // Automatic ads are switched off, so the only full-screen ad at launch is the one chosen
        // below.
        StartAppAd.disableAutoInterstitial();

        // When app_launched returns true, no ad is shown here at all.
        if (!AppRater.getAppRater().app_launched(this)) {
            // interstitialAd is a static field that is set only in MainActivity.onCreate, so the
            // null check covers a start of this screen without it.
            if(MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()) {
                MainActivity.interstitialAd.show();
            } else {
                StartAppAd.showSplash(this, savedInstanceState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.initialize(this);
        // The adapter is rebuilt from the current shared list on every resume, so changes to that
        // list made while the screen was hidden show up.
        ArrayList<Item> installedAppsList = LoadAppsTask.getApplicationsList();
        listView = (ListView) this.findViewById (R.id.list_view);
        customListViewAdapter = new CustomListViewAdapter (this, R.layout.row_list, installedAppsList);
        listView.setAdapter (customListViewAdapter);
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> parent, View v, int position, long id) {
                // The adapter alone decides what a tap does, using only the row position.
                customListViewAdapter.processLockedPackages(position);
            }
        });

        customListViewAdapter.notifyDataSetChanged();

        // MainActivity copies all of its own launch extras onto the intent that opens this screen,
        // so this name arrives only if MainActivity's launcher set it.
        String installedAppName = getIntent().getStringExtra("extra_installed_app_name");
        if (installedAppName != null && !installedAppName.isEmpty()) {
            // Scroll list to the installed app entry.
            int position = customListViewAdapter.getPosition(installedAppName);
            // An offset of 0 places the matching row at the top edge of the list.
            listView.smoothScrollToPositionFromTop(position, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes are committed first, so they are stored before the schedule broadcast goes out.
        Constants.commitChanges();
        sendScheduleBroadcast();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not pop this screen directly. CLEAR_TOP recreates
        // MainActivity with this intent, and its onResume sees finish_activity and finishes, so
        // back leaves the app instead of showing the pattern screen.
        Intent intent = new Intent(AppListActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra ("finish_activity", true);
        startActivity(intent);
    }

    /**
     * Returns null if called before the first onResume.
     */
    public CustomListViewAdapter getCustomListViewAdapter () {
        return customListViewAdapter;
    }

    private void sendScheduleBroadcast() {
        Intent serviceIntent = new Intent("com.solladex.applock.pattern.receiver");
        // The explicit class sends the broadcast only to StartServiceReceiver, whatever the action
        // string says.
        serviceIntent.setClass(this, StartServiceReceiver.class);
        sendBroadcast(serviceIntent);
    }

    private void setupStatusBar() {
        // setStatusBarColor exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colored status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.primary)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch(id){
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));

                // An ad is shown on every visit to settings, preferring the loaded interstitial.
                if(MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded()) {
                    MainActivity.interstitialAd.show();
                } else {
                    StartAppAd.showAd(this);
                }
                return false;
            case R.id.action_more_games:
                    // The search uses the publisher name that Constants supplies.
                    Intent moreGamesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+Constants.getPubName(this)));
                    startActivity(moreGamesIntent);
                return false;
            case R.id.action_pro:
                    // Opens the store page of a separate paid package, not this one.
                    Uri uri = Uri.parse("market://details?id=com.solladex.applock.paid");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(marketIntent);
                return false;
            case R.id.action_share:
                // The shared text is the app label followed by a store link built from this
                // package's name.
                String applicationName = getResources().getString(getApplicationInfo().labelRes);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, applicationName + ": " + "market://details?id="
                        + getPackageName());

                // The chooser has an empty title.
                startActivity(Intent.createChooser(shareIntent,""));

                return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
