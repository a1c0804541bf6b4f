package com.bm.student.lbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bm.student.R;

import java.util.List;

/**
 * City list adapter. A row shows its letter above the name when it is the first row of that
 * letter. As a SectionIndexer it gives SideBar the first row of a letter.
 */
public class MyAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<Content> list;

	public MyAdapter(Context mContext, List<Content> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Content content = list.get(position);
		// The letter header shows only on the first row of each letter.
		if (position == 0 || !content.getLetter().equals(list.get(position - 1).getLetter())) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(content.getLetter());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(content.getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * section is the letter's char; gives the first row of that letter, or -1 if none.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String l = list.get(i).getLetter();
			if (l.length() > 0 && l.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getLetter().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
