package jp.gr.java_conf.alpha.butterfly_demo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper's Settings button opens. It shows res/xml/settings.xml on
 * SHARED_PREFS_NAME, the file that the wallpaper reads and listens to.
 */
public class ButterflyWallpaperSetting extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(
				ButterflyWallpaperService.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
