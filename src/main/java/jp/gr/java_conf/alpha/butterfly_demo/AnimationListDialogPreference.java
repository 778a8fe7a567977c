/*
 * Shows a dialog preference in which the user picks which butterfly animation types to display,
 * from rows built out of the RowOfAnime table. getData turns each table entry into an ItemDetails
 * row by looking up drawable and string resources by composed names. onBindDialogView hands those
 * rows to an AnimationListAdapter and caps how many can be checked. onDialogClosed writes each
 * entry's checked state to shared preferences. The static resources, package name and preferences
 * are set in the constructor, and getData depends on them.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

public class AnimationListDialogPreference extends DialogPreference {
	private static String packageName;
	private static Resources mRes;
	private static String ANIMATION_TYPE_KEY;
	private static SharedPreferences sp;
	/* 10000以上はグループ見出し(10000を引いた番号で集合名を引く) */
	private static final int RowOfAnime[] = { 10098,
		161, 162, 163, 164, 165, 166, 167,
		168, 169, 170,
		10006,
		2, 3, 46, 52, 61,
		10001,
		1, 93, 10, 75, 11, 104, 62, 105, 13, 14, 21, 22, 25, 27, 26, 31, 32,
		65, 112, 143, 137, 81, 147, 148, 82, 101, 53, 63, 124, 33, 141, 133,
		142, 111, 94, 56, 123, 121, 41, 122, 138, 42, 51, 71, 91, 72, 12, 131,
		43, 73, 74, 44, 146, 45, 54, 34, 55, 150, 151, 152, 156, 64, 92, 149,
		66, 96, 155, 113, 77, 83, 95, 103, 145, 134, 144, 114, 102, 135, 84,
		125, 136, 98, 153, 154, 85, 76, 86, 87, 132, 97, 15, 106, 107, 126,
		115, 127, 10002,
		4, 157, 139, 5, 8, 128, 9, 88, 18, 130, 19, 58, 118, 59, 67, 68, 36,
		89, 117, 99, 100, 108, 57, 140, 129, 17, 16, 30, 119, 47, 35, 69, 37,
		49, 50, 78, 6, 7, 24, 48, 116, 79, 10003, 23, 109, 39, 40, 60, 80,
		10004, 28, 38, 90, 110, 158, 120, 10005, 29, 70, 160, 159, 10099, 20,
		};
	/**
	 * Rows checked when fewer than two start checked. Each value must also appear in RowOfAnime,
	 * or the search in getData runs past the end of the list.
	 */
	private static final int DefaultAnime[] = { 28, 39, 40, 80, };
	private ArrayList<ItemDetails> item_details;
	private ListView listView;
	/**
	 * These limits are public statics set only in the constructor, so they read 0 until an
	 * instance has been constructed.
	 */
	public static int SELECTABLE_TYPES;
	public static int MAX_DISPLAY_TYPES;

	public AnimationListDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		packageName = context.getPackageName();
		sp = context.getSharedPreferences(
				"jp.gr.java_conf.alpha.butterfly_demo.ButterflyWallpaperSetting",
				Context.MODE_PRIVATE);
		mRes = context.getResources();
		SELECTABLE_TYPES = 170;
		MAX_DISPLAY_TYPES = 5;
		ANIMATION_TYPE_KEY = "butterfly_type";
		setDialogLayoutResource(R.layout.imagelistdlg);
		setPositiveButtonText(null);
	}

	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		item_details = getData();
		listView = (ListView) view.findViewById(R.id.imagelist);
		listView.setAdapter(new AnimationListAdapter(getContext(), item_details));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				CheckBox chk = (CheckBox) view.findViewById(R.id.anime_check);
				if (chk == null)
					return;
				AnimationListAdapter listAdapter = (AnimationListAdapter) listView
						.getAdapter();
				ItemDetails itemdetails;
				// Counts checked entry rows (image number not 0) from the model items, not from
				// the visible views.
				int checkCount = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					itemdetails = (ItemDetails) listAdapter.getItem(i);
					if (itemdetails.getImageNumber() != 0
							&& itemdetails.getChecked() == true) {
						checkCount++;
					}
				}

				// Unchecking is always allowed, but checking is allowed only while fewer than
				// MAX_DISPLAY_TYPES entries are checked. With 5 checked and a limit of 5, a tap on
				// an unchecked row returns and changes nothing.
				if (chk.isChecked()) {
					chk.setChecked(false);
				} else if (checkCount < MAX_DISPLAY_TYPES) {
					chk.setChecked(true);
				} else {
					return;
				}
				// The checkbox state is copied into the row's ItemDetails so recycled views rebind
				// with it and onDialogClosed can save it.
				itemdetails = (ItemDetails) listAdapter.getItem(position);
				itemdetails.setChecked(chk.isChecked());
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Adapter position i maps to RowOfAnime[i] because getData adds one row per table entry,
		// in order. For table value 28 the key is "butterfly_type28". Heading rows write no key.
		if (positiveResult) {
			AnimationListAdapter listAdapter = (AnimationListAdapter) listView
					.getAdapter();
			ItemDetails itemdetails;
			SharedPreferences.Editor e = sp.edit();
			for (int i = 0; i < listAdapter.getCount(); i++) {
				itemdetails = (ItemDetails) listAdapter.getItem(i);
				if (itemdetails.getImageNumber() != 0) {
					String str = ANIMATION_TYPE_KEY
							+ String.valueOf(RowOfAnime[i]);
					e.putBoolean(str, itemdetails.getChecked());
				}
			}
			e.commit();
		}
	}

	private ArrayList<ItemDetails> getData() {
		ItemDetails item_details;
		ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();
		String str;
		int resId;
		Boolean bCheck;
		int checkCount = 0;
		for (int i = 0; i < RowOfAnime.length; i++) {
			item_details = new ItemDetails();
			// For value 161 the names looked up are "butterfly161_thumb", "type_title161" and
			// "type_summary161". If a name has no matching resource, getIdentifier gives 0 and
			// getString then throws.
			if (RowOfAnime[i] < 10000) {
				/* Drawableリソースからのデータ収集 */
				str = "butterfly" + String.valueOf(RowOfAnime[i]) + "_thumb";
				resId = mRes.getIdentifier(str, "drawable", packageName);
				item_details.setImageNumber(resId);
				/* 文字列リソースからの蝶種名データ収集 */
				str = "type_title" + String.valueOf(RowOfAnime[i]);
				resId = mRes.getIdentifier(str, "string", packageName);
				item_details.setTypeName(mRes.getString(resId));
				/* 文字列リソースからの解説データ収集 */
				str = "type_summary" + String.valueOf(RowOfAnime[i]);
				resId = mRes.getIdentifier(str, "string", packageName);
				item_details.setTypeSummary(mRes.getString(resId));
				/* 選択状態は保存値を読まず未選択から始める */
				str = ANIMATION_TYPE_KEY + String.valueOf(RowOfAnime[i]);
				bCheck = false;
				item_details.setChecked(bCheck);
				if (bCheck == true) {
					checkCount++;
				}
			} else {
				/* 弄っても可視反応なきようにする */
				item_details.setImageNumber(0);
				/* 文字列リソースから選択データ集合名収集 */
				str = "family_title"
						+ String.valueOf(RowOfAnime[i] - 10000);
				// For heading value 10006 the string looked up is "family_title6". The zero image
				// number makes the adapter draw the row as a heading.
				resId = mRes.getIdentifier(str, "string", packageName);
				item_details.setTypeName(mRes.getString(resId));
				item_details.setTypeSummary("");
				item_details.setChecked(false);
			}
			results.add(item_details);
		}
		/* 選択が２種類未満なら既定の種類を選択する */
		if (checkCount < 2) {
			// Every row starts unchecked, so checkCount is 0 here and the DefaultAnime rows get
			// checked.
			for (int i = 0; i < DefaultAnime.length; i++) {
				int j;
				for (j = 0; j < RowOfAnime.length; j++) {
					if (DefaultAnime[i] == RowOfAnime[j]) {
						break;
					}
				}
				item_details = results.get(j);
				item_details.setChecked(true);
			}
		}
		return results;
	}
}
