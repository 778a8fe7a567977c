/*
 * Edits the "butterfly_scale" preference with a seek bar in a dialog, storing a 1-based string
 * against the bar's 0-based progress. onBindDialogView loads the stored value into the bar.
 * onProgressChanged keeps sizeValue and the label in step. onDialogClosed writes sizeValue back
 * only on a positive result.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SizeDialogPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar Sizebar;
	private TextView SizeText;
	private int sizeValue;

	private static final String PREFERENCE_KEY = "butterfly_scale";

	private static SharedPreferences sp;

	public SizeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = context.getSharedPreferences(
				"jp.gr.java_conf.alpha.butterfly_demo.ButterflyWallpaperSetting",
				Context.MODE_PRIVATE);
		setDialogLayoutResource(R.layout.sizesetdlg);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		Sizebar = (SeekBar) view.findViewById(R.id.SeekBarSize);
		Sizebar.setOnSeekBarChangeListener(this);
		SizeText = (TextView) view.findViewById(R.id.SizeValue);
		sizeValue = getVal();
		Sizebar.setProgress(sizeValue);
		update();
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		update();
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			setVal(sizeValue);
		}
	}

	private void setVal(int value) {
		SharedPreferences.Editor e = sp.edit();
		e.putString(PREFERENCE_KEY, String.valueOf(value + 1));
		e.commit();
	}

	/**
	 * The default "4" becomes progress 3 and is shown as 4. setVal adds the one back, so progress
	 * 3 is saved as "4".
	 */
	private int getVal() {
		String size = sp.getString(PREFERENCE_KEY, "4");
		return Integer.parseInt(size) - 1;
	}

	/**
	 * sizeValue is refreshed here, so it holds the bar's latest progress when onDialogClosed saves
	 * it.
	 */
	private void update() {
		sizeValue = Sizebar.getProgress();
		SizeText.setText(String.valueOf(sizeValue + 1));
	}
}
