package com.solladex.applock.pattern;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solladex.applock.pattern.receiver.InstallReceiver;
import com.solladex.applock.pattern.receiver.StartServiceReceiver;
import com.solladex.applock.pattern.util.Constants;
import com.solladex.applock.pattern.util.LoadAppsTask;
import com.solladex.applock.pattern.util.Settings;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

/**
 * Entry screen. It asks for a new pattern the first time and asks to enter it afterwards. On
 * success it opens AppListActivity, or just finishes when launched from the service.
 */
public class MainActivity extends Activity {
	private static final int REQ_CREATE_PATTERN = 1;
	private static final int REQ_ENTER_PATTERN = 2;

	/**
	 * This is held only in this static field. After a process restart it is null, and the compare
	 * request carries null.
	 */
	private static char[] savedPattern = null;
	/**
	 * onActivityResult runs before onResume, so raising this there stops onResume from prompting
	 * again on return. onPause and a cancelled compare reset it to 0.
	 */
	public static int patternEntered;

	static InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);

		// Disabling the default splash ad
		StartAppAd.disableSplash();

		StartAppAd.disableAutoInterstitial();

		setContentView(R.layout.activity_main);

		patternEntered = 0;

		if (LoadAppsTask.getApplicationsList() == null || LoadAppsTask.getApplicationsList().isEmpty()) {
			// Init for the first time.
			LoadAppsTask loadAppsTask = new LoadAppsTask(this);
			loadAppsTask.execute(false);
		}

		Settings.Security.setAutoSavePattern(this, true);

		// Setup a filter on Screen_ON intent broadcast and register our receiver to listen for it.
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// ACTION_SCREEN_ON reaches only receivers registered at runtime, not ones declared in the
		// manifest.
		registerReceiver(StartServiceReceiver.mReceiver, screenFilter);

		// Filter to receive install/uninstall broadcasts and register the receiver.
		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		installFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		installFilter.addDataScheme("package");
		registerReceiver(InstallReceiver.mReceiver, installFilter);

		// Create an ad request. Check your logcat output for the hashed device ID to
		// get test ads on a physical device. e.g.
		// "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("D9865BCC51E554456E1471C8FB84640C")
				.addTestDevice("60F7C7D05C7864FA86A40E80A1DBDECB")
				.build();

		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();

		// AppListActivity.onBackPressed sets this flag so this screen closes as soon as it comes
		// back.
		if(getIntent().getBooleanExtra("finish_activity", false)){
			finish();
		} else {
			Constants.initialize(this);
			sendScheduleBroadcast();
			if (patternEntered < 1) {
				if (!Constants.isPatternSet) {
					// Navigate to pattern create activity
					Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
					startActivityForResult(intent, REQ_CREATE_PATTERN);
				} else {
					// Performing validation of the pattern
					// by delegating the request to an Activity provided by this library.
					Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
					intent.putExtra(LockPatternActivity.EXTRA_PATTERN, savedPattern);
					startActivityForResult(intent, REQ_ENTER_PATTERN);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();   
	}

	@Override
	public void onPause() {
		super.onPause();
		patternEntered = 0;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(StartServiceReceiver.mReceiver);
		unregisterReceiver(InstallReceiver.mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CREATE_PATTERN:
			if (resultCode == RESULT_OK) {
				patternEntered ++;
				// Received pattern from the system Activity provided by this library
				char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				// Saving pattern in the memory field.
				savePattern(pattern);

				doExit();
			}
			break;

		case REQ_ENTER_PATTERN:
			patternEntered ++;
			switch (resultCode) {
			case RESULT_OK:
				// The user passed
				doExit();
				break;
			case RESULT_CANCELED:
				// The user cancelled the task
				patternEntered = 0;
				break;
			// Result code 2 closes this screen. Any other unlisted code leaves patternEntered
			// raised, so there is no new prompt until onPause.
			case 2:
				finish();
				break;
			}
			break;
		// Any unknown request code closes this screen.
		default:
			finish();
		}
	}

	private void doExit() {
		if(getIntent().getBooleanExtra("com.solladex.applock.pattern.isservice", false)
				|| getIntent().getBooleanExtra("finish_activity", false)) {
			// If launched from the service, then simply finish activity
			// without invoking Applist.
			finish();
		} else {
			// launched from app.
			// Sleep while list is being loaded.
			// It sleeps on another thread, so the main thread is not held.
			new Thread(new Runnable() {
				public void run() {
			for (int timeToSleep=0; timeToSleep<600 && !LoadAppsTask.isTaskFinished; timeToSleep+=2) {
	                	try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
	                		e.printStackTrace();
	                	}
            }
			
			Intent intent = new Intent (MainActivity.this, AppListActivity.class);
			// Forwards every extra, including extra_installed_app_name for AppListActivity.
			intent.putExtras(getIntent());
			runOnUiThread(new Runnable() {
				public void run() {
			startActivity(intent);
				}
			});
				}
			}).start();
		}
	}
	
	private void sendScheduleBroadcast() {
	    Intent serviceIntent = new Intent("com.solladex.applock.pattern.receiver");
	    serviceIntent.setClass(this, StartServiceReceiver.class);
	    sendBroadcast(serviceIntent);    
	}
	
	private void savePattern(char[] pattern) {
		savedPattern = pattern;
		Constants.editor.putBoolean("create_pattern", true);
		Constants.editor.commit();
	}
}
