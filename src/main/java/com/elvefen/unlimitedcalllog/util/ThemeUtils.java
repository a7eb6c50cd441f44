package com.elvefen.unlimitedcalllog.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.LruCache;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.data.LogInfo;

/**
 * Provides functions for the program theme
 * 
 * @note Singleton Class
 */
public final class ThemeUtils {

	/**
	 * Process-wide instance, created lazily by instance().
	 */
	private static ThemeUtils sInstance;

	/**
	 * Maps attribute id to resolved color. A value of 0 means "not cached".
	 */
	SparseIntArray mMapAttrColor;
	private LruCache<Integer, Drawable> mResourceCache;

	/**
	 * Creates the color map and the drawable cache
	 */
	public ThemeUtils() {
		try {
			mMapAttrColor = new SparseIntArray();	
			final long maxMemory = Runtime.getRuntime().maxMemory()/1024;
			// maxMemory() is in bytes. LruCache's default sizeOf counts each entry as 1, so this
			// limits the number of drawables. For example, a 64 MB heap gives 65536 / 16 = 4096
			// entries.
			final int cacheSize = (int)(maxMemory/16); // Reserve 1/16th memory for bitmap drawing cache
			mResourceCache = new LruCache<Integer, Drawable>(cacheSize); 
		} catch (Exception e) {
			// On failure mResourceCache stays null. The cache helpers check for null, so drawables
			// are simply rebuilt on every call.
			ExceptionHandling.handleException(e);
		}
	}

	/**
	 * Resets the theme
	 */
	public final void resetTheme() {
		// Must be called after a theme change. Otherwise colors and tinted drawables from the old
		// theme keep being returned.
		mMapAttrColor.clear();
		if (mResourceCache != null) {
			mResourceCache.evictAll();
		}
	}

	/**
	 * Returns the color of an attribute
	 * @param pContext Context to get resources
	 * @param pAttrId Attribute value to get color
	 * @return int Color value
	 */
	public final int getColorAttribute(Context pContext, int pAttrId) {
		int outColor = 0;
		try {
			// SparseIntArray.get returns 0 for missing keys. A color that really is 0 is therefore
			// resolved again on every call.
			outColor = mMapAttrColor.get(pAttrId);
			if (outColor == 0) {
				final TypedValue outTypedValue = new TypedValue();
				// Check Theme Attribute								
				if (pContext.getTheme().resolveAttribute(pAttrId, outTypedValue, true)) {
					// The attribute must reference a color resource. A literal color leaves
					// resourceId at 0, getColor throws, and 0 is returned.
					outColor = pContext.getResources().getColor(outTypedValue.resourceId);
					// Remember Color
					mMapAttrColor.append(pAttrId, outColor);
				}
			}
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
			outColor = 0;
		}

		// Callers treat 0 as "no color".
		return outColor;
	}
	
	
	private final Drawable getResourceCache(int pResourceId) {
		return mResourceCache == null ? null : mResourceCache.get(pResourceId);
	}
	private final void addResourceCache(int pResourceId, Drawable pDrawable) {
		if (mResourceCache != null && pDrawable != null) {
			try {
				mResourceCache.put(pResourceId, pDrawable);
			}
			catch (Exception e) {
				ExceptionHandling.handleException(e);
			}
		}
	}

	/**
	 * Returns the dravable of an attribute
	 * @param pContext Context to get resources
	 * @param pAttrId Attribute value to get color
	 * @return Drawable drawable
	 */
	public final Drawable getDrawableAttribute(Context pContext, int pAttrId) {
		// Not cached: each call loads a new drawable, or returns null when the attribute does not
		// resolve.
		Drawable outDrawable = null;
		try {
			final TypedValue outTypedValue = new TypedValue();
			// Check Theme Attribute								
			if (pContext.getTheme().resolveAttribute(pAttrId, outTypedValue, true)) {
				outDrawable = pContext.getResources().getDrawable(outTypedValue.resourceId);
			}
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}

		return outDrawable;
	}

	/**
	 * Returns a color Filter to convert from black to white
	 * @param colorBlack Color refers to black
	 * @param colorWhite Color refers to white
	 * @return ColorMatrixColorFilter Color Filter to convert from black to white
	 */
	protected final ColorMatrixColorFilter getColorFilter(int colorBlack, int colorWhite) {
		// Every output channel is scaled from the red input channel
		return new ColorMatrixColorFilter(new float[] { 	
				(Color.red(colorWhite) - Color.red(colorBlack)) / 255f, 0f, 0f, 0f, Color.red(colorBlack), //R
				(Color.green(colorWhite) - Color.green(colorBlack)) / 255f, 0f, 0f, 0f, Color.green(colorBlack), //G
				(Color.blue(colorWhite) - Color.blue(colorBlack)) / 255f, 0f, 0f, 0f, Color.blue(colorBlack), //B
				0f, 0f, 0f, 1f, 0f //alpha
		});
	}
	
	/**
	 * Returns a color Filter
	 * @param color Color to applay
	 * @return LightingColorFilter Color Filter
	 */
	protected final LightingColorFilter getColorFilter(int color) {
		// A multiply of 0 plus an added color replaces every pixel's RGB with that color and keeps
		// its alpha, giving a solid tinted silhouette.
		return new LightingColorFilter(0, color);
	}

	/**
	 * Applays a color filter to convert from black to white and returns the bitmap with the color filter
	 * @param pContext Context to get resources
	 * @param pResBitmap Original Bitmap
	 * @param pAttrBlack Attribute Value for black
	 * @param pAttrWhite Attribute Value for white
	 * @return Bitmap if success, original bitmap if no color is set, null if context or bitmap is missing
	 */
	protected final Bitmap applyColorBitmap(Context pContext, Bitmap pResBitmap, int pAttrBlack, int pAttrWhite) {
		Bitmap outBitmap = null;
		if (pContext != null && pResBitmap != null) {
			// An attribute id of 0 means "not given". An attribute that resolves to 0 is treated
			// the same way.
			final int colorBlack = pAttrBlack != 0 ? getColorAttribute(pContext, pAttrBlack) : 0;
			final int colorWhite = pAttrWhite != 0 ? getColorAttribute(pContext, pAttrWhite) : 0;

			// ARGB_8888 keeps the source alpha, so transparent icon edges survive the filter.
			outBitmap = Bitmap.createBitmap(pResBitmap.getWidth(), pResBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(outBitmap);
			final Paint paint = new Paint();

			// With no usable color, the source bitmap itself is returned, not a copy.
			if (colorWhite != 0 || colorBlack != 0) {
				final ColorFilter colorFilter;
				// With only the black color set, the result is a solid tint. With white set, red
				// input 0 maps to the black color and 255 to the white color. For example, black
				// #000000 and white #FF0000 turn red input 128 into output (128, 0, 0). If black
				// is 0, the ramp starts at black.
				if (colorWhite == 0) {
					colorFilter = getColorFilter(colorBlack);
				}
				else {
					colorFilter = getColorFilter(colorBlack, colorWhite);
				}
				if (colorFilter != null) {
					paint.setColorFilter(colorFilter);
				}
			}
			else {
				return pResBitmap;
			}

			canvas.drawBitmap(pResBitmap, 0, 0, paint);
		}
		return outBitmap;
	}

	/**
	 * Load the image by Resource id and change the color with the help of example the white and black.
	 * @param pContext Context to get resources
	 * @param pResId Resource Id to load and change the color
	 * @param pAttrBlack Attribute Value for black
	 * @param pAttrWhite Attribute Value for white
	 * @return BitmapDrawable if Success, else null
	 */
	protected final BitmapDrawable getColorDrawable(Context pContext, int pResId, int pAttrBlack, int pAttrWhite) {
		BitmapDrawable outDrawable = null;
		if (pContext != null) {
			final Bitmap resBitmap = BitmapFactory.decodeResource(pContext.getResources(), pResId);
			if (resBitmap != null) {
				// Context and bitmap are non-null here, so applyColorBitmap never returns null.
				outDrawable = new BitmapDrawable(pContext.getResources(), applyColorBitmap(pContext, resBitmap, pAttrBlack, pAttrWhite));
			}
		}
		return outDrawable;
	}

	/**
	 * Updates the theme of an view 
	 * @param pView View to update
	 * @param pDrawable Drawable to set as background
	 */
	@SuppressLint("NewApi") 
	public final void setViewBackground(View pView, Drawable pDrawable) {
		if (pView != null) {
			// setBackground exists from API 16 on. Older versions need setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				pView.setBackground(pDrawable);
			}
			else {
				pView.setBackgroundDrawable(pDrawable);
			}
		}
	}
	
	/**
	 * Updates the theme of an view 
	 * @param pView View to update
	 * @param pAttrId Attribute Id to set as background
	 */
	public final void setViewBackground(View pView, int pAttrId) {
		if (pView != null) {
			setViewBackground(pView, getDrawableAttribute(pView.getContext(), pAttrId));
		}
	}

	/**
	 * Sets and updates the theme of an imageview as image state
	 * @param pImageView ImageView to create state
	 * @param pResId Resource Id of image
	 * @param pAttrNormalBlack Attribute Value for normal black 
	 * @param pAttrNormalWhite Attribute Value for normal white 
	 * @param pAttrPress Attribute Value for pressed color 
	 */
	public final void setImageState(ImageView pImageView, int pResId, int pAttrNormalBlack, int pAttrNormalWhite, int pAttrPress) {
		if (pImageView != null) {
			try {
				final Context context = pImageView.getContext();
				final Bitmap resBitmap = BitmapFactory.decodeResource(context.getResources(), pResId);
				if (resBitmap != null) {
					final Bitmap imageNormal = applyColorBitmap(context, resBitmap, pAttrNormalBlack, pAttrNormalWhite);
					// The pressed image is a solid tint of pAttrPress. If either bitmap is
					// missing, the view is left unchanged.
					final Bitmap imagePress = applyColorBitmap(context, resBitmap, pAttrPress, 0);
					if (imageNormal != null && imagePress != null) {

						final StateListDrawable drawable = new StateListDrawable();
						// StateListDrawable uses the first matching state, and the empty state set
						// matches everything. The pressed state must therefore be added first.
						drawable.addState(new int[]{android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), imagePress));
						drawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), imageNormal));

						pImageView.setImageDrawable(drawable);
					}
				}
			} catch (Exception e) {
				ExceptionHandling.handleException(e);
			}
		}
	}

	/**
	 * Sets and updates the theme of an imageview as image state
	 * @param pImageView ImageView to create state
	 * @param pResId Resource Id of image 
	 */
	public final void setImageState(ImageView pImageView, int pResId) {
		// Default theme colors for normal and pressed icons.
		setImageState(pImageView, pResId, R.attr.color_main, R.attr.color_frontmedium, R.attr.color_backstrong);
	}


	/**
	 * Converts the color of the background
	 * @param pView View to convert
	 * @param pAttrBlack Color refers to black
	 * @param pAttrWhite Color refers to white
	 */
	public final void updateBackgroundColor(View pView, int pAttrBlack, int pAttrWhite) {
		if (pView != null) {
			try {
				final Context context = pView.getContext();
				final Drawable bkdrawable = pView.getBackground();
				if (bkdrawable != null) {
					final int colorBlack = pAttrBlack != 0 ? getColorAttribute(context, pAttrBlack) : 0;
					final int colorWhite = pAttrWhite != 0 ? getColorAttribute(context, pAttrWhite) : 0;
					// With no background or no usable color, the view is left untouched. The
					// filter is applied to the view's existing drawable in place.
					if (colorWhite != 0 || colorBlack != 0) {
						final ColorFilter colorFilter;
						if (colorWhite == 0) {
							colorFilter = getColorFilter(colorBlack);
						}
						else {
							colorFilter = getColorFilter(colorBlack, colorWhite);
						}  
						if (colorFilter != null) {
							bkdrawable.setColorFilter(colorFilter);
						}
					}	
				}
			} catch (Exception e) {
				ExceptionHandling.handleException(e);
			}
		}
	}
	
	/**
	 * Sets and updates the theme of an view as view state
	 * @param pView View to create state
	 * @param pPressedAttr Attribute Value for pressed color
	 * @param pNormalAttr Attribute Value for normal color
	 * @param mTransDownDuration View State Duration if enabled
	 * @param mTransUpDuration View State Duration if enabled
	 */
	@SuppressLint("NewApi") 
	public void setViewStateBackground(View pView, int pPressedAttr, int pNormalAttr, int mTransDownDuration, int mTransUpDuration) {
		if (pView != null) {
			try {
				final Context context = pView.getContext();
				final StateListDrawable drawable = new StateListDrawable();
				final int colorPressed = pPressedAttr != 0 ? getColorAttribute(context, pPressedAttr) : 0; 
				// A color that does not resolve skips its state. If neither resolves, the empty
				// drawable still replaces the background, leaving it blank.
				if (colorPressed != 0) {
					drawable.addState(new int[]{android.R.attr.state_pressed }, new ColorDrawable(colorPressed));
				}
				final int colorNormal = pNormalAttr != 0 ? getColorAttribute(context, pNormalAttr) : 0;
				if (colorNormal != 0) {
					drawable.addState(new int[]{}, new ColorDrawable(colorNormal));
				}
				// Fade durations are available from API 11 on. Values of 0 or less keep the
				// platform default.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					if (mTransDownDuration > 0)
						drawable.setExitFadeDuration(mTransDownDuration);
					if (mTransUpDuration > 0)
						drawable.setEnterFadeDuration(mTransUpDuration);	
				}
				setViewBackground(pView, drawable);
			} catch (Exception e) {
				ExceptionHandling.handleException(e);
			}
		}
	}

	/**
	 * Sets and updates the theme of an text view as view state
	 * @param pTextView TextView to create state
	 * @param pPressedAttr Attribute Value for pressed color
	 * @param pNormalAttr Attribute Value for normal color
	 */
	public void setTextStateColor(TextView pTextView, int pPressedAttr, int pNormalAttr) {
		if (pTextView != null) {
			try {
				final Context context = pTextView.getContext();
				final int mColorPressed = pPressedAttr != 0 ? getColorAttribute(context, pPressedAttr) : 0; 
				final int mColorNormal = pNormalAttr != 0 ? getColorAttribute(context, pNormalAttr) : 0;
				// Both colors are required; otherwise the current text color is kept. The order is
				// pressed first, then the catch-all default.
				if (mColorPressed != 0 && mColorNormal != 0) {
					final int[][] states = new int[][]{
							new int[]{android.R.attr.state_pressed}, // pressed
							new int[]{} // default
					};
					final int[] colors = new int[]{
							mColorPressed,
							mColorNormal
					};
					pTextView.setTextColor(new ColorStateList(states, colors));
				}
			} catch (Exception e) {
				ExceptionHandling.handleException(e);
			}		
		}
	}

	/**
	 * Returns the image of an unknown contact for the current theme
	 * @param pContext Context to get resources
	 * @param pLarge True use large resource, else standard resource
	 * @return Drawable Image of an unknown contact for current theme
	 */
	public Drawable getContactUnknown(Context pContext, boolean pLarge) {
		Drawable mDrawable = null;
		int mResId = R.drawable.ic_contact_unknown;
		if (pLarge) {
			mResId =  R.drawable.ic_contact_unknown_large;
		}
		// pContext must not be null. The standard size returns the cached instance itself. The
		// large size gets a new drawable from the constant state, so changes to it do not reach
		// the cached one.
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			final Bitmap resBitmap = BitmapFactory.decodeResource(pContext.getResources(), mResId);
			if (resBitmap != null) {
				final Bitmap colorBitmap = applyColorBitmap(pContext, resBitmap, R.attr.color_backstrong, R.attr.color_frontweak);
				mDrawable = new BitmapDrawable(pContext.getResources(), colorBitmap);
				addResourceCache(mResId, mDrawable);
				if (pLarge) {
					// Large one gets its own copy
					mDrawable = mDrawable.getConstantState().newDrawable(pContext.getResources());
				}
			}
		}
		else if (pLarge) {
			mDrawable = mDrawable.getConstantState().newDrawable(pContext.getResources());
		}

		return mDrawable;
	}


	/**
	 * Returns the image of an uncheck mark 
	 * @param pContext Context to get resources
	 * @return Drawable Uncheck Image for current theme
	 */
	public final Drawable getCheckDrawableUnchecked(Context pContext) {
		Drawable mDrawable = null;
		final int mResId = R.drawable.ic_check_unchecked;
		mDrawable = getResourceCache(mResId);
		// Hands out a new drawable built from the cached one's constant state.
		if (mDrawable != null) {
			// Return a new copy of the cached drawable
			mDrawable = mDrawable.getConstantState().newDrawable(pContext.getResources());
		}
		else {
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_frontmedium, R.attr.color_main);
			addResourceCache(mResId, mDrawable);
		}
		return mDrawable;
	}

	/**
	 * Returns the image of an check mark 
	 * @param pContext Context to get resources
	 * @return Drawable check mark Image for current theme
	 */
	public final Drawable getCheckDrawableChecked(Context pContext) {
		Drawable mDrawable = null;
		final int mResId = R.drawable.ic_check_checked;
		// Returns the cached instance itself, so every caller shares one drawable object.
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_frontmedium, R.attr.color_main);
			// A null result is not cached, so the next call tries again.
			addResourceCache(mResId, mDrawable);
		}
		return mDrawable;
	}

	/**
	 * Returns the image of a mixed mark 
	 * @param pContext Context to get resources
	 * @return Drawable Mixed marked Image for current theme
	 */
	public final Drawable getCheckDrawableMixed(Context pContext) {
		Drawable mDrawable = null;
		final int mResId = R.drawable.ic_check_mixed;
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_frontmedium, R.attr.color_main);
			addResourceCache(mResId, mDrawable);
		}
		return mDrawable;
	}


	/**
	 * Returns the background image of a check mark 
	 * @param pContext Context to get resources
	 * @return  Drawable Check mark background Image for current theme
	 */
	public final Drawable getCheckDrawableBackground(Context pContext) {
		Drawable mDrawable = null;
		final int mResId = R.drawable.bk_check;
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			// Only a black color is given, so this is a solid tint of color_mainfade.
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_mainfade, 0);
			((BitmapDrawable)mDrawable).setGravity(android.view.Gravity.CENTER);
			// CENTER gravity draws the bitmap at its own size instead of stretching it. It is set
			// before caching, so the cached instance keeps it.
			addResourceCache(mResId, mDrawable);
		}

		return mDrawable;
	}

	/**
	 * Returns the image of an uncheck radio mark 
	 * @param pContext Context to get resources
	 * @return Drawable Uncheck radio mark Image for current theme
	 */
	public final Drawable getRadioDrawableUnchecked(Context pContext) {
		Drawable mDrawable = null;
		final int mResId = R.drawable.ic_radio_unchecked;
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_frontmedium, R.attr.color_main);
			addResourceCache(mResId, mDrawable);
		}
		return mDrawable;
	}

	/**
	 * Returns the image of an radio check mark 
	 * @param pContext Context to get resources
	 * @return Drawable Check radio mark Image for current theme
	 */
	public final Drawable getRadioDrawableChecked(Context pContext) {
		Drawable mDrawable = null;
		final int mResId = R.drawable.ic_radio_checked;
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_frontmedium, R.attr.color_main);
			addResourceCache(mResId, mDrawable);
		}
		return mDrawable;
	}


	/**
	 * Returns the background image of a radio mark 
	 * @param pContext Context to get resources
	 * @return Drawable Radio mark background Image for current theme
	 */
	public final Drawable getRadioDrawableBackground(Context pContext) {
		Drawable mDrawable = null;
		final int mResId = R.drawable.bk_radio;
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_mainfade, 0);
			((BitmapDrawable)mDrawable).setGravity(android.view.Gravity.CENTER);
			// CENTER gravity is set before caching, so the cached instance keeps it.
			addResourceCache(mResId, mDrawable);
		}

		return mDrawable;
	}

	/**
	 * Returns the image of the call direction
	 * @param pContext Context to get resources
	 * @param pCallDirection Call Direction
	 * @return Drawable Image of Call direction for current theme
	 */
	public final Drawable getCallDirection(Context pContext, int pCallDirection) {
		Drawable mDrawable = null;		
		int mResId = R.drawable.ic_missed;
		int mAttrColor = R.attr.color_callmissed;

		// Codes match getCallDirectionName. Code 2 and unknown values use the missed icon and
		// color. Code 3 changes only the icon and keeps the missed color.
		switch(pCallDirection) {
		case LogInfo.LogDirection.INCOMING:{			
			mResId = R.drawable.ic_incoming;
			mAttrColor = R.attr.color_callin;
			break;
		}
		case LogInfo.LogDirection.OUTGOING: {
			mResId = R.drawable.ic_outgoing;
			mAttrColor = R.attr.color_callout;
			break;
		}
		case LogInfo.LogDirection.REJECTED: {		
			mResId = R.drawable.ic_rejected;
			break;
		}
		case LogInfo.LogDirection.MISSED: 
		default: {
			break;
		}
		}
		// The cache key is the resource id alone. This works because each icon here is always
		// tinted with the same color.
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			mDrawable = getColorDrawable(pContext, mResId, mAttrColor, 0);
			addResourceCache(mResId, mDrawable);
		}
		return mDrawable;
	}

	/**
	 * Returns the image of the call type
	 * @param pContext Context to get resources
	 * @param pCallType Call Type
	 * @return Drawable Image of Call type for current theme
	 */
	public final Drawable getCallType(Context pContext, int pCallType) {
		Drawable mDrawable = null;		
		int mResId = R.drawable.ic_type_phone;

		// Unknown types keep the phone icon, matching getCallTypeString's fallback.
		switch(pCallType) {
		case LogInfo.LogType.PHONE: {
			break;
		}     							
		case LogInfo.LogType.VIDEOPHONE: {
			mResId = R.drawable.ic_type_video;
			break;
		}
		case LogInfo.LogType.SMS: {
			mResId = R.drawable.ic_type_sms;
			break;
		}
		case LogInfo.LogType.MMS: {
			mResId = R.drawable.ic_type_mms;
			break;
		}
		}
		mDrawable = getResourceCache(mResId);
		if (mDrawable == null) {
			// Only the black color is given, so each type icon is a solid tint of
			// color_frontmedium.
			mDrawable = getColorDrawable(pContext, mResId, R.attr.color_frontmedium, 0);
			addResourceCache(mResId, mDrawable);
		}
		return mDrawable;
	}



	/**
	 * Returns the instance of this class
	 * @note Singleton
	 */
	public static synchronized ThemeUtils instance() {
		// synchronized makes lazy creation produce a single instance even under concurrent first
		// calls.
		if (sInstance == null) {
			sInstance = new ThemeUtils();
		}
		return sInstance;
	}

}
