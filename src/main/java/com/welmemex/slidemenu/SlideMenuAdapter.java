/*
 * Feeds the side menu list from three parallel resource arrays read once in the constructor.
 * Position i takes its label from names, its icon from icons and its target from links. The row
 * count comes from names alone, so the three arrays must share length and order; a shorter links
 * array throws when that row's target is read.
 */
package com.welmemex.slidemenu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmemex.R;

/**
 * The left sliding menu: each entry's name, icon and the page to open (settings://...) come from
 * the three arrays actions_names, actions_icons and actions_links.
 */
public class SlideMenuAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final String[] names;
	private final TypedArray icons;
	private final String[] links;

	public SlideMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		names = res.getStringArray(R.array.actions_names);
		icons = res.obtainTypedArray(R.array.actions_icons);
		links = res.getStringArray(R.array.actions_links);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 第position项要打开的页面
	 */
	public Uri getUri(int position) {
		// Parses the link text on every call instead of caching a Uri.
		return Uri.parse(links[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in their tag and skip the findViewById lookups;
		// only a fresh row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_slidemenu_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.home_slid_icon);
			holder.name = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageDrawable(icons.getDrawable(position));
		holder.name.setText(names[position]);
		return convertView;
	}

	private static final class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
