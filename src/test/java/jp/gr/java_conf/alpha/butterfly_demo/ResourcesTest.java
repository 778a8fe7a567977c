/*
 * Checks that the layouts and resource names the app relies on are present in the packed
 * resources. The first test inflates each dialog and row layout and finds the view ids in them.
 * The second builds resource names from the same patterns and number ranges that the settings and
 * wallpaper tests use, and requires each name to resolve.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packed resources are the ones that the code looks up by id and by name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void dialogLayoutsInflateWithTheViewsTheCodeFinds() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Each row holds a layout, its seek bar id, its value label id and the bar's expected
		// maximum. The maxima 7, 8 and 9 are the last steps that SettingsTest moves each bar to.
		int[][] dialogs = {
				{ R.layout.speedsetdlg, R.id.SeekBarSpeed, R.id.SpeedValue, 7 },
				{ R.layout.sizesetdlg, R.id.SeekBarSize, R.id.SizeValue, 8 },
				{ R.layout.dispnumsetdlg, R.id.SeekBarDispNum, R.id.DispNumValue, 9 } };
		for (int[] d : dialogs) {
			View v = inflater.inflate(d[0], null);
			assertEquals(d[3], ((SeekBar) v.findViewById(d[1])).getMax());
			assertNotNull((TextView) v.findViewById(d[2]));
		}
		assertNotNull((ListView) inflater.inflate(R.layout.backimagelistdlg, null)
				.findViewById(R.id.backimagelist));
		assertNotNull((ListView) inflater.inflate(R.layout.imagelistdlg, null)
				.findViewById(R.id.imagelist));
		View row = inflater.inflate(R.layout.imagelist, null);
		for (int id : new int[] { R.id.anime_image, R.id.anime_name, R.id.anime_summary,
				R.id.anime_check, R.id.group_name }) {
			assertNotNull(row.findViewById(id));
		}
		row = inflater.inflate(R.layout.backimagelist, null);
		for (int id : new int[] { R.id.backimage_id, R.id.backimage_name, R.id.backimage_button }) {
			assertNotNull(row.findViewById(id));
		}
	}

	@Test
	public void everyNameTheCodeBuildsResolves() {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists, so each
		// assertNotEquals(0, ...) means the name resolves.
		assertNotEquals(0, res.getIdentifier("background_6", "drawable", pkg));
		// These are the four butterfly types that the type picker checks by default; for each one,
		// frames _2 to _4 must be present.
		for (int type : new int[] { 28, 39, 40, 80 }) {
			for (int k = 2; k <= 4; k++) {
				assertNotEquals(0, res.getIdentifier("butterfly" + type + "_" + k, "drawable", pkg));
			}
		}
		for (int n = 1; n <= 10; n++) {
			assertNotEquals(0, res.getIdentifier("background_" + n + "_thumb", "drawable", pkg));
			assertNotEquals(0, res.getIdentifier("background_name" + n, "string", pkg));
		}
		for (int n = 1; n <= 170; n++) {
			assertNotEquals(0, res.getIdentifier("butterfly" + n + "_thumb", "drawable", pkg));
			// The title must read exactly "Butterfly n", because SettingsTest finds picker rows by
			// that text.
			assertEquals("Butterfly " + n, res.getString(
					res.getIdentifier("type_title" + n, "string", pkg)));
			assertNotEquals(0, res.getIdentifier("type_summary" + n, "string", pkg));
		}
		// These are the eight group headings, which match the type picker's 178 rows less its 170
		// types.
		for (int n : new int[] { 1, 2, 3, 4, 5, 6, 98, 99 }) {
			assertNotEquals(0, res.getIdentifier("family_title" + n, "string", pkg));
		}
	}
}
