/*
 * Binds background choices to rows of the backimagelist layout, each with a thumbnail, a name and
 * a radio button. Tapping a radio button leaves only that item checked.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class BackimageListAdapter extends BaseAdapter {
	Context context;
	private ArrayList<ItemDetails> listData;
	private LayoutInflater inflater;

	public BackimageListAdapter(Context context,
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates only when no view is reused, caching child lookups in a ViewHolder kept as the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.backimagelist, null);
			holder = new ViewHolder();
			holder.backimageView = (ImageView) convertView
					.findViewById(R.id.backimage_id);
			holder.backimagename = (TextView) convertView
					.findViewById(R.id.backimage_name);
			holder.radiobutton = (RadioButton) convertView
					.findViewById(R.id.backimage_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.backimageView.setBackgroundResource(listData.get(position)
				.getImageNumber());
		holder.backimagename.setText(listData.get(position).getTypeName());
		holder.radiobutton.setChecked(listData.get(position).getChecked());
		// The listener is replaced on every bind so a recycled view acts on its current position.
		// A tap clears every item, checks this one, and notifies the list so the other visible
		// radio buttons redraw unchecked.
		holder.radiobutton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	for (int i = 0; i < listData.size(); i++) {
		    		listData.get(i).setChecked(false);
		    	}
		    	listData.get(position).setChecked(true);
		        notifyDataSetChanged();
		    }
		});
		return convertView;
	}

	/**
	 * Child views of one row, cached in the row view's tag.
	 */
	private static class ViewHolder {
		public ImageView backimageView;
		public TextView backimagename;
		public RadioButton radiobutton;
	}
}
