/*
 * Edits the "max_flying" preference with a seek bar in a dialog. The stored value is a 1-based
 * string while the bar's progress is 0-based. getVal subtracts one on the way in, and update and
 * setVal add one on the way out. The value is saved only when the dialog closes with a positive
 * result.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class DispNumDialogPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar DispNumbar;
	private TextView DispNumText;
	private int DispNumValue;

	private static final String PREFERENCE_KEY = "max_flying";

	private static SharedPreferences sp;

	public DispNumDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = context.getSharedPreferences(
				"jp.gr.java_conf.alpha.butterfly_demo.ButterflyWallpaperSetting",
				Context.MODE_PRIVATE);
		setDialogLayoutResource(R.layout.dispnumsetdlg);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		DispNumbar = (SeekBar) view.findViewById(R.id.SeekBarDispNum);
		DispNumbar.setOnSeekBarChangeListener(this);
		DispNumText = (TextView) view.findViewById(R.id.DispNumValue);
		DispNumValue = getVal();
		DispNumbar.setProgress(DispNumValue);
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
			setVal(DispNumValue);
		}
	}

	private void setVal(int value) {
		SharedPreferences.Editor e = sp.edit();
		e.putString(PREFERENCE_KEY, String.valueOf(value + 1));
		e.commit();
	}

	/**
	 * With nothing stored, the default "5" gives progress 4, which update shows as 5. A
	 * non-numeric stored value makes parseInt throw.
	 */
	private int getVal() {
		String dispNum = sp.getString(PREFERENCE_KEY, "5");
		return Integer.parseInt(dispNum) - 1;
	}

	/**
	 * Runs on bind and on every progress change, so DispNumValue holds the bar's current progress
	 * when the dialog closes.
	 */
	private void update() {
		DispNumValue = DispNumbar.getProgress();
		DispNumText.setText(String.valueOf(DispNumValue + 1));
	}
}
