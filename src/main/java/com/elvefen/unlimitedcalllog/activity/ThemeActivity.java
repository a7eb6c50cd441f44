/*
 * Shows the theme choices in a grid and stores the one tapped. The adapter supplies the cells, and
 * the item id of the tapped cell goes straight to AppTheme as the theme id before the screen
 * finishes.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.adapter.ThemeGridAdapter;
import com.elvefen.unlimitedcalllog.util.AppTheme;

/**
 * Grid of the themes. A pick is stored and the screen closes; the screens behind restart with
 * the new theme on resume.
 */
public class ThemeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		initView();

		GridView grid = (GridView) findViewById(R.id.themeGrid);
		grid.setAdapter(new ThemeGridAdapter(getLayoutInflater()));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item id is the theme id.
				AppTheme.instance().setThemeId((int) id);
				// The screen closes right after the store, so nothing here reads the new id back.
				finish();
			}
		});
	}
}
