/*
 * Supplies a grid of theme choices in a fixed order. Each cell shows the theme's image and name
 * from AppTheme. The current theme's name is prefixed with the theme_default string.
 */
package com.elvefen.unlimitedcalllog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.AppTheme;

public final class ThemeGridAdapter extends BaseAdapter {

	static class ViewHolder {
		protected ImageView mThemeImage;
		protected TextView mThemeName;
	}
	
	protected final LayoutInflater mInflater;
	/**
	 * Positions map to theme ids through this array, so position 4 yields id 2. getItemId returns
	 * the theme id, not the position.
	 */
	protected final int[] mThemes; 

	public ThemeGridAdapter(LayoutInflater inflater) {
		// Theme ids in display order
		mThemes = new int[] { 0, 1, 3, 4, 2, 5, 6, 7, 8, 9, 10 };
		mInflater = inflater;
	}

	@Override
	public int getCount() {
		return mThemes.length;
	}

	@Override
	public Integer getItem(int position) {
		return mThemes[position];
	}

	@Override
	public long getItemId(int position) {
		return mThemes[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Integer themeId = getItem(position);		
		
		if (themeId != null) {
			View row = convertView;
			if (row == null) {
				// Cells are reused through the ViewHolder tag, and both the image and the name are
				// reset on every bind.
				row = mInflater.inflate(R.layout.grid_theme_item, null);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.mThemeImage = (ImageView) row.findViewById(R.id.themeImage);
				viewHolder.mThemeName = (TextView) row.findViewById(R.id.themeName);
				
				row.setTag(viewHolder);
			}
			
			ViewHolder holder = (ViewHolder) row.getTag();
			holder.mThemeImage.setImageResource(AppTheme.getThemeImageRes(themeId));
			String themeName = AppTheme.getThemeName(themeId);
			// The check runs against AppTheme.instance().getThemeId() on each bind, so the prefix
			// follows whichever theme is current when a cell is drawn.
			if (themeId == AppTheme.instance().getThemeId()) {
				themeName = AppContext.getResString(R.string.theme_default) + themeName;
			}
			holder.mThemeName.setText(themeName);
			
			return row;
		}
		
		return convertView;
	}
}
