/*
 * Lets the user pick one background from a fixed set of ten rows built by getData from numbered
 * drawable and string resources. The choice is stored as a 1-based string under "background_type",
 * and the stored value decides which row starts checked. Row clicks and radio button taps both
 * move the single check, and onDialogClosed saves the checked row.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

public class BackimageListDialogPreference extends DialogPreference {
	private static String packageName;
	private static Resources mRes;
	private static final String PREFERENCE_KEY = "background_type";
	private static SharedPreferences sp;
	private ArrayList<ItemDetails> item_details;
	private ListView listView;
	/**
	 * Zero-based row index of the stored choice, set by getData.
	 */
	private static int checkedRow;

	public BackimageListDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		packageName = context.getPackageName();
		sp = context.getSharedPreferences(
				"jp.gr.java_conf.alpha.butterfly_demo.ButterflyWallpaperSetting",
				Context.MODE_PRIVATE);
		mRes = context.getResources();
		setDialogLayoutResource(R.layout.backimagelistdlg);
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
		listView = (ListView) view.findViewById(R.id.backimagelist);
		listView.setAdapter(
				new BackimageListAdapter(getContext(), item_details));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View view, int position, long id) {
						RadioButton radiobutton =
								(RadioButton) view.findViewById(R.id.backimage_button);
						BackimageListAdapter listAdapter =
								(BackimageListAdapter) listView.getAdapter();
						radiobutton.setChecked(true);
						for (int i = 0; i < listAdapter.getCount(); i++) {
							ItemDetails itemdetails = (ItemDetails) listAdapter.getItem(i);
							// getItemId returns the position, so this checks only the clicked row
							// and clears every other one.
							if (listAdapter.getItemId(i) == position) {
								itemdetails.setChecked(true);
							} else {
								itemdetails.setChecked(false);
							}
						}
						// Rebinds the visible rows so the previously checked radio button clears.
						listAdapter.notifyDataSetChanged();

					}
				});

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Saves the first checked row as a 1-based string; row index 2 is saved as "3". If no row
		// is checked, nothing is put before the commit.
		if (positiveResult) {
			SharedPreferences.Editor e = sp.edit();
			BackimageListAdapter listAdapter =
					(BackimageListAdapter) listView.getAdapter();
			ItemDetails itemdetails;
			String strval;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				itemdetails = (ItemDetails) listAdapter.getItem(i);
				if (itemdetails.getChecked()) {
					strval = String.valueOf(i + 1);
					e.putString(PREFERENCE_KEY, strval);
					break;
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

		// The default "6" gives checkedRow 5, the sixth row. A stored value outside 1 to 10 leaves
		// every row unchecked, and a non-numeric one makes parseInt throw NumberFormatException.
		String strBackimage = sp.getString(PREFERENCE_KEY, "6");
		checkedRow = Integer.parseInt(strBackimage) - 1;

		for (int i = 0; i < 10; i++) {
			item_details = new ItemDetails();
			// Drawableリソースからのデータ収集
			str = "background_" + String.valueOf(i + 1) + "_thumb";
			resId = mRes.getIdentifier(str, "drawable", packageName);
			item_details.setImageNumber(resId);
			// 文字列リソースからの背景名データ収集
			str = "background_name" + String.valueOf(i + 1);
			resId = mRes.getIdentifier(str, "string", packageName);
			item_details.setTypeName(mRes.getString(resId));

			if (checkedRow == i) {
				item_details.setChecked(true);
			}
			else {
				item_details.setChecked(false);
			}

			results.add(item_details);
		}
		return results;
	}
}
