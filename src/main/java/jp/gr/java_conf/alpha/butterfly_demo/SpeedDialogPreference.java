/*
 * Lets the user pick a flying speed with a seek bar and saves it to shared preferences. The bar
 * position is an index into a table of speed values. Opening the dialog turns the stored value
 * back into an index for the bar, each bar move refreshes the label, and confirming writes the
 * table entry for the current index.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SpeedDialogPreference
extends DialogPreference
implements SeekBar.OnSeekBarChangeListener {
    private static final String PREFERENCE_KEY = "flying_speed";
    /**
     * Looked up by bar position, so index 0 stores 750 and index 7 stores 40.
     */
    private static final int speedArray[] = {750,500,350,200,160,120,80,40};
    private TextView SpeedText;
    private SeekBar Speedbar;
    private int speedValue;

    /**
     * Static, so each new instance replaces the handle that all instances share.
     */
    private static SharedPreferences preferences;


    public SpeedDialogPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        preferences = context.getSharedPreferences(
                "jp.gr.java_conf.alpha.butterfly_demo.ButterflyWallpaperSetting",Context.MODE_PRIVATE);

        setDialogLayoutResource(R.layout.speedsetdlg);
    }

    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        Speedbar = (SeekBar)view.findViewById(R.id.SeekBarSpeed);
        Speedbar.setOnSeekBarChangeListener(this);

        SpeedText = (TextView)view.findViewById(R.id.SpeedValue);

        // A stored value not in the table yields speedArray.length, which is 8.
        speedValue = getVal();
        Speedbar.setProgress(speedValue);
        update();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
        update();
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        return;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        return;
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Only a confirmed dialog saves; cancelling discards the bar position.
        if (positiveResult) {
            setVal(speedValue);
        }
    }

    private void setVal(int val) {
        final SharedPreferences.Editor editor = preferences.edit();
        // Stores the speed itself as a string, not the index, e.g. progress 5 stores "120".
        editor.putString(PREFERENCE_KEY, String.valueOf(speedArray[val]));
        editor.commit();
    }

    // Returns the index of the stored speed in speedArray, or speedArray.length if not found
    private int getVal() {
        // The default "120" matches index 5; a non-numeric string makes parseInt throw.
        final String buf = preferences.getString(PREFERENCE_KEY, "120");
        int val = Integer.parseInt(buf);
        int i;
        for (i = 0 ; i < speedArray.length ; i++) {
            if (val == speedArray[i]) {
                break;
            }
        }
        return i;
    }
    private void update() {
        speedValue = Speedbar.getProgress();
        // The label is one-based: progress 0 shows 1.
        SpeedText.setText(String.valueOf(speedValue + 1));
    }
}
