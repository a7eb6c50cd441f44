/*
 * Maps a theme id, kept as an integer preference, to the style, preview image and name resources
 * of that theme through three parallel tables indexed by id. Reads fall back to theme 0 when the
 * stored or passed id is outside the tables. setThemeId ignores such ids, and a valid change also
 * resets the cached colours in ThemeUtils. The instance holds no state of its own, so every read
 * goes back to the preferences.
 */
package com.elvefen.unlimitedcalllog.util;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;

/**
 * The program themes, ids 0 to 10; the chosen id is stored under PrefKey.THEME.
 * 
 * @note Singleton Class
 */
public final class AppTheme {

	private static AppTheme sInstance;

	/**
	 * Used whenever nothing valid is stored; it is index 0 of every table.
	 */
	private static final int DEFAULT_THEME = 0;

	// indexed by theme id
	private static final int[] THEME_RES = { R.style.AppTheme0, R.style.AppTheme1, R.style.AppTheme2,
			R.style.AppTheme3, R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6, R.style.AppTheme7,
			R.style.AppTheme8, R.style.AppTheme9, R.style.AppTheme10 };
	/**
	 * Same order and length as THEME_RES. isValid checks only THEME_RES, so all three tables must
	 * grow together or these lookups can go out of range.
	 */
	private static final int[] THEME_IMAGE = { R.drawable.theme_preview_0, R.drawable.theme_preview_1,
			R.drawable.theme_preview_2, R.drawable.theme_preview_3, R.drawable.theme_preview_4,
			R.drawable.theme_preview_5, R.drawable.theme_preview_6, R.drawable.theme_preview_7,
			R.drawable.theme_preview_8, R.drawable.theme_preview_9, R.drawable.theme_preview_10 };
	private static final int[] THEME_NAME = { R.string.theme_name_0, R.string.theme_name_1,
			R.string.theme_name_2, R.string.theme_name_3, R.string.theme_name_4, R.string.theme_name_5,
			R.string.theme_name_6, R.string.theme_name_7, R.string.theme_name_8, R.string.theme_name_9,
			R.string.theme_name_10 };

	/**
	 * @return the stored theme id, the default one when none or an unknown id is stored
	 */
	public final int getThemeId() {
		final int themeId = AppPrefereces.getIntPref(AppPrefereces.PrefKey.THEME, DEFAULT_THEME);
		// Guards against an id stored by a longer table or a bad write. For example, a stored 12
		// reads as 0, so getThemeRes never indexes outside THEME_RES.
		return isValid(themeId) ? themeId : DEFAULT_THEME;
	}

	/**
	 * Stores the theme id and drops the colours cached for the old theme
	 * @param themeId Theme id, 0 to 10
	 */
	public final void setThemeId(int themeId) {
		if (isValid(themeId)) {
			AppPrefereces.setIntPref(AppPrefereces.PrefKey.THEME, themeId);
			ThemeUtils.instance().resetTheme();
		}
	}

	/**
	 * @return style resource of the current theme, for setTheme
	 */
	public final int getThemeRes() {
		return THEME_RES[getThemeId()];
	}

	public static final int getThemeImageRes(int themeId) {
		return THEME_IMAGE[isValid(themeId) ? themeId : DEFAULT_THEME];
	}

	public static final String getThemeName(int themeId) {
		return AppContext.getResString(THEME_NAME[isValid(themeId) ? themeId : DEFAULT_THEME]);
	}

	private static final boolean isValid(int themeId) {
		// With eleven entries, ids 0 to 10 pass, while 11 and -1 fail.
		return themeId >= 0 && themeId < THEME_RES.length;
	}

	/**
	 * Returns the instance of this class
	 * @note Singleton
	 */
	public static synchronized AppTheme instance() {
		if (sInstance == null) {
			sInstance = new AppTheme();
		}
		return sInstance;
	}
}
