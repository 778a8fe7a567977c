/*
 * Drives the settings activity under Robolectric as a user would: it taps preference rows, moves
 * seek bars, taps list rows and presses dialog buttons, then reads what landed in the wallpaper's
 * SharedPreferences file. open() gives each test a fresh activity. Taps and button presses are
 * followed by idling the main looper, because list layout and click handling run as posted
 * messages. Assertions read both the adapter's ItemDetails models and the row views on screen.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs S1 to S7: the settings screen driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ButterflyWallpaperSetting activity;
	private SharedPreferences prefs;

	@Before
	public void open() {
		// setupActivity takes the activity through create, start and resume, so the preference
		// list is laid out before any test taps it.
		activity = Robolectric.setupActivity(ButterflyWallpaperSetting.class);
		prefs = activity.getSharedPreferences(ButterflyWallpaperService.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	private static void idle() {
		// Runs every message already due on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the row into view and taps it. */
	private static View tapRow(ListView list, int position) {
		list.setSelection(position);
		idle();
		// A ListView has children only for visible rows, so the child is picked by position minus
		// the first visible position; for example, position 6 with first visible 3 is child 3.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
		return row;
	}

	private AlertDialog tapPreference(String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				tapRow(list, i);
				// Tapping one of these preferences opens an AlertDialog, and the most recently
				// shown dialog is taken to be that one.
				return (AlertDialog) ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no preference " + key);
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Moves the bar and returns the label that the dialog shows. */
	private static String slide(AlertDialog dialog, int barId, int labelId, int progress) {
		((SeekBar) dialog.findViewById(barId)).setProgress(progress);
		// setProgress fires the bar's change listener, so the returned label shows what the dialog
		// computed for that step.
		return ((TextView) dialog.findViewById(labelId)).getText().toString();
	}

	@Test
	public void s1OpenListsTheSixPreferencesOnTheWallpapersFile() throws Exception {
		// The wallpaper's metadata must name this activity, as the system picker reads it.
		assertEquals(ButterflyWallpaperSetting.class.getName(),
				WallpaperPreview.settingsActivity(activity));
		ListView list = activity.getListView();
		String[] keys = { "background_type", "butterfly_type", "flying_speed",
				"display_scalemode", "butterfly_scale", "max_flying" };
		assertEquals(keys.length, list.getCount());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], ((Preference) list.getItemAtPosition(i)).getKey());
		}
		assertEquals(ButterflyWallpaperService.SHARED_PREFS_NAME,
				activity.getPreferenceManager().getSharedPreferencesName());
	}

	@Test
	public void s2SpeedStartsAtTheStoredStepAndOkStoresTheSpeed() {
		AlertDialog dialog = tapPreference("flying_speed");
		SeekBar bar = dialog.findViewById(R.id.SeekBarSpeed);
		// With no stored speed the bar starts at step 5 and the label shows step plus one, "6".
		// Step 7 shows "8" but OK stores "40", so this key stores a derived speed rather than the
		// step.
		assertEquals(5, bar.getProgress());
		assertEquals("6", ((TextView) dialog.findViewById(R.id.SpeedValue)).getText().toString());
		assertEquals("8", slide(dialog, R.id.SeekBarSpeed, R.id.SpeedValue, 7));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("40", prefs.getString("flying_speed", null));
	}

	@Test
	public void s2UnknownStoredSpeedPutsTheBarAtItsEnd() {
		// commit writes at once, so the dialog opened next reads the value. 999 matches no step,
		// and the bar lands on its last step, 7.
		prefs.edit().putString("flying_speed", "999").commit();
		AlertDialog dialog = tapPreference("flying_speed");
		assertEquals(7, ((SeekBar) dialog.findViewById(R.id.SeekBarSpeed)).getProgress());
		assertEquals("8", ((TextView) dialog.findViewById(R.id.SpeedValue)).getText().toString());
	}

	@Test
	public void s3SizeOkStoresTheStep() {
		AlertDialog dialog = tapPreference("butterfly_scale");
		// The default step is 3. Step 8 shows "9" and stores "9", so this key stores the label
		// value.
		assertEquals(3, ((SeekBar) dialog.findViewById(R.id.SeekBarSize)).getProgress());
		assertEquals("9", slide(dialog, R.id.SeekBarSize, R.id.SizeValue, 8));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("9", prefs.getString("butterfly_scale", null));
	}

	@Test
	public void s4NumberShownOkStoresTheStep() {
		AlertDialog dialog = tapPreference("max_flying");
		// The default step is 4; step 9 shows "10" and stores "10".
		assertEquals(4, ((SeekBar) dialog.findViewById(R.id.SeekBarDispNum)).getProgress());
		assertEquals("10", slide(dialog, R.id.SeekBarDispNum, R.id.DispNumValue, 9));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("10", prefs.getString("max_flying", null));
	}

	@Test
	public void cancelStoresNothing() {
		AlertDialog dialog = tapPreference("max_flying");
		slide(dialog, R.id.SeekBarDispNum, R.id.DispNumValue, 0);
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		// The key is still absent after the bar was moved and Cancel pressed, so moving the bar
		// writes nothing by itself.
		assertFalse(prefs.contains("max_flying"));
	}

	@Test
	public void s5ScaleModeStoresRelativeOrFixed() {
		// Each call reopens the dialog. Row 1 stores "0", the fixed mode that WallpaperTest's
		// fixed-scale case writes, and row 0 stores "1".
		tapRow(tapPreference("display_scalemode").getListView(), 1);
		assertEquals("0", prefs.getString("display_scalemode", null));
		tapRow(tapPreference("display_scalemode").getListView(), 0);
		assertEquals("1", prefs.getString("display_scalemode", null));
	}

	/** Asserts, on the model and on every row shown, that only row {@code checked} is checked. */
	private static void assertOnlyBackgroundChecked(ListView list, int checked) {
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals(i == checked, ((ItemDetails) list.getItemAtPosition(i)).getChecked());
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			RadioButton radio = list.getChildAt(i).findViewById(R.id.backimage_button);
			// Only laid-out rows have views, so each child's adapter position is the first visible
			// position plus the child's index.
			assertEquals(list.getFirstVisiblePosition() + i == checked, radio.isChecked());
		}
	}

	@Test
	public void s6BackgroundPickerShowsTenRowsWithTheStoredOneChecked() {
		AlertDialog dialog = tapPreference("background_type");
		ListView list = dialog.findViewById(R.id.backimagelist);
		// There are ten backgrounds, and no OK button is shown; with nothing stored, row 5 starts
		// checked.
		assertEquals(10, list.getCount());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertOnlyBackgroundChecked(list, 5);
		// Tapping row 6 moves the single check there, and its label reads "Background 7" because
		// labels count from 1.
		View row = tapRow(list, 6);
		assertNotNull(row.findViewById(R.id.backimage_id).getBackground());
		assertEquals("Background 7",
				((TextView) row.findViewById(R.id.backimage_name)).getText().toString());
		assertOnlyBackgroundChecked(list, 6);
		list.setSelection(0);
		idle();
		// Clicking the radio button itself also moves the check, both in the model and on screen.
		list.getChildAt(0).findViewById(R.id.backimage_button).performClick();
		idle();
		assertOnlyBackgroundChecked(list, 0);
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.contains("background_type"));
	}

	@Test
	public void s6StoredBackgroundIsTheCheckedRow() {
		prefs.edit().putString("background_type", "3").commit();
		ListView list = tapPreference("background_type").findViewById(R.id.backimagelist);
		// A stored value n checks row n - 1, so "3" checks row 2.
		assertOnlyBackgroundChecked(list, 2);
	}

	private static int rowOf(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((ItemDetails) list.getItemAtPosition(i)).getTypeName())) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	private static int checkedTypes(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			n += ((ItemDetails) list.getItemAtPosition(i)).getChecked() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void s7TypePickerListsGroupsAndTypesWithTheDefaultsChecked() {
		ListView list = tapPreference("butterfly_type").findViewById(R.id.imagelist);
		// The count is 178: 170 types plus 8 group headings. The headings are the rows whose image
		// number is 0.
		assertEquals(178, list.getCount());
		int headings = 0;
		for (int i = 0; i < list.getCount(); i++) {
			headings += ((ItemDetails) list.getItemAtPosition(i)).getImageNumber() == 0 ? 1 : 0;
		}
		assertEquals(8, headings);
		assertEquals(4, checkedTypes(list));
		for (int type : new int[] { 28, 39, 40, 80 }) {
			assertTrue(((ItemDetails) list.getItemAtPosition(
					rowOf(list, "Butterfly " + type))).getChecked());
		}
		// A heading row keeps its group name visible and has no checkbox to toggle.
		View heading = tapRow(list, rowOf(list, "Group 3"));
		assertEquals(View.VISIBLE, heading.findViewById(R.id.group_name).getVisibility());
		assertEquals(View.GONE, heading.findViewById(R.id.anime_check).getVisibility());
		// Butterfly 23 is not a default, so tapping it checks it; its row shows a thumbnail and
		// the summary "Type 23".
		View type = tapRow(list, rowOf(list, "Butterfly 23"));
		assertEquals(View.GONE, type.findViewById(R.id.group_name).getVisibility());
		assertNotNull(type.findViewById(R.id.anime_image).getBackground());
		assertEquals("Type 23",
				((TextView) type.findViewById(R.id.anime_summary)).getText().toString());
		assertTrue(((CheckBox) type.findViewById(R.id.anime_check)).isChecked());
	}

	@Test
	public void s7SixthTypeIsRefusedAndUncheckingStillWorks() {
		ListView list = tapPreference("butterfly_type").findViewById(R.id.imagelist);
		// The four defaults plus type 161 reach the limit of five.
		tapRow(list, rowOf(list, "Butterfly 161"));
		assertEquals(5, checkedTypes(list));
		// A sixth tap leaves that box unchecked and the count at five. Unchecking a default still
		// works afterwards and keeps 161 checked.
		View sixth = tapRow(list, rowOf(list, "Butterfly 162"));
		assertFalse(((CheckBox) sixth.findViewById(R.id.anime_check)).isChecked());
		assertEquals(5, checkedTypes(list));
		tapRow(list, rowOf(list, "Butterfly 28"));
		assertEquals(4, checkedTypes(list));
		assertTrue(((ItemDetails) list.getItemAtPosition(rowOf(list, "Butterfly 161"))).getChecked());
	}
}
