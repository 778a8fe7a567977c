/*
 * Binds a list of ItemDetails rows to the imagelist layout for a ListView. Each row is drawn
 * either as a selectable entry (thumbnail, name, summary, checkbox) or as a group heading. A row
 * whose image number is 0 is a heading and shows only its type name. The adapter keeps the list it
 * is given, so changes made to those items show on the next rebind.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AnimationListAdapter extends BaseAdapter {
	Context context;
	private ArrayList<ItemDetails> listData;
	private LayoutInflater inflater;

	public AnimationListAdapter(Context context,
			ArrayList<ItemDetails> listData) {
		super();
		this.context = context;
		this.listData = listData;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so callers can compare ids with positions directly.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row view is inflated only when there is none to reuse. Its child views are looked up
		// once and kept in a ViewHolder stored as the view's tag, so a recycled view skips the
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imagelist, null);
			holder = new ViewHolder();
			holder.typeimageView = (ImageView) convertView
					.findViewById(R.id.anime_image);
			holder.typenameText = (TextView) convertView
					.findViewById(R.id.anime_name);
			holder.typesummaryText = (TextView) convertView
					.findViewById(R.id.anime_summary);
			holder.typeselectCheck = (CheckBox) convertView
					.findViewById(R.id.anime_check);
			holder.groupnameText = (TextView) convertView
					.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the visibility of all five child views, because a recycled view may
		// last have shown the other kind of row.
		if (listData.get(position).getImageNumber() != 0) {
			holder.typeimageView.setVisibility(View.VISIBLE);
			holder.typeimageView.setBackgroundResource(listData.get(position)
					.getImageNumber());
			holder.typenameText.setVisibility(View.VISIBLE);
			holder.typenameText.setText(listData.get(position).getTypeName());
			holder.typesummaryText.setVisibility(View.VISIBLE);
			holder.typesummaryText.setText(listData.get(position)
					.getTypeSummary());
			holder.typeselectCheck.setVisibility(View.VISIBLE);
			holder.typeselectCheck.setChecked(listData.get(position)
					.getChecked());
			holder.groupnameText.setVisibility(View.GONE);
		} else {
			holder.typeimageView.setVisibility(View.GONE);
			holder.typenameText.setVisibility(View.GONE);
			holder.typesummaryText.setVisibility(View.GONE);
			holder.typeselectCheck.setVisibility(View.GONE);
			holder.groupnameText.setVisibility(View.VISIBLE);
			holder.groupnameText.setText(listData.get(position).getTypeName());
		}
		return convertView;
	}

	/**
	 * Child views of one row, cached in the row view's tag.
	 */
	private static class ViewHolder {
		public ImageView typeimageView;
		public TextView typenameText;
		public TextView typesummaryText;
		public CheckBox typeselectCheck;
		public TextView groupnameText;
	}
}
