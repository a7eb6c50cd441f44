/*
 * Supplies contact photo drawables by photo id. It reads the photo blob from the contacts provider
 * and keeps decoded images in a memory-bounded LRU cache. getContactImage checks, in order, the
 * zero id, the set of ids that failed before, and the cache, and only then queries the provider. A
 * failed or empty query records the id, so later calls for it go straight to the theme's
 * unknown-contact image. clearContactImage empties both the cache and the failed set, and
 * instance() hands out one shared object.
 */
package com.elvefen.unlimitedcalllog.manager;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;

import com.elvefen.unlimitedcalllog.util.CloseableUtil;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

import java.util.HashSet;

public final class ContactImageManager {
	static ContactImageManager sInstance = null;
	
	private LruCache<Integer, Drawable> mCacheImages = null;
	/**
	 * Ids whose lookup yielded no image or threw. They stay here until clearContactImage, so a
	 * photo added later for such an id is not seen before then.
	 */
	private HashSet<Integer> mFailedID = null;
	
	protected ContactImageManager() {
		try {
			mFailedID = new HashSet<>();
			
			// Max heap in KB divided by 16. For example, a 64 MB heap gives 65536 / 16 = 4096 KB as
			// the cache's maximum size, and each image counts its bitmap's KB.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 16;
			mCacheImages = new LruCache<Integer, Drawable>(cacheSize) {
				@Override
				protected int sizeOf(Integer key, Drawable value) {
					// Non-bitmap drawables weigh 1 KB. The +1 keeps tiny bitmaps from weighing
					// zero; a 96x96 ARGB bitmap is 36864 bytes, so it weighs 36 + 1 = 37 KB.
					Bitmap bitmap = value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap() : null;
					return bitmap == null ? 1 : bitmap.getByteCount() / 1024 + 1;
				}
			};
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
	}
	
	public Drawable getContactImage(Context context, int photoId) {
		return getContactImage(context, photoId, false);
	}
	
	/**
	 * For real photos with useLarge set, the caller gets a new Drawable from the cached one's
	 * constant state, so bounds it sets don't touch the cached instance. On fallback, the flag is
	 * passed to ThemeUtils.
	 */
	public Drawable getContactImage(Context context, int photoId, boolean useLarge) {
		Drawable drawable = null;
		
		try {
			if (photoId == 0) { // No photo image
				return ThemeUtils.instance().getContactUnknown(context, useLarge);
			}
			
			if (mFailedID.contains(photoId)) {
				return ThemeUtils.instance().getContactUnknown(context, useLarge);
			}
			
			drawable = mCacheImages.get(photoId);
			if (drawable != null) {
				if (useLarge) {
					drawable = drawable.getConstantState().newDrawable(context.getResources());
				}
				return drawable;
			}
			
			// Reached only on a cache miss. Null means no row, no blob, or a query or decode
			// failure.
			drawable = queryContactImage(context, photoId);
			if (drawable != null) {
				mCacheImages.put(photoId, drawable);
				if (useLarge) {
					drawable = drawable.getConstantState().newDrawable(context.getResources());
				}
				return drawable;
			}
			
		} catch(Exception e) {
			ExceptionHandling.handleException(e);
		}
		
		// Reached when the query gave null or any step threw, so the id is remembered as failed.
		mFailedID.add(photoId);
		drawable = ThemeUtils.instance().getContactUnknown(context, useLarge);
		
		return drawable;
	}
	
	/**
	 * Cache-only lookup: never queries the provider and never records a failure. A miss returns
	 * the small unknown-contact image.
	 */
	public Drawable getContactImageCached(Context context, int photoId) {
		Drawable drawable = null;
		
		if (photoId == 0) { // No photo image
			return ThemeUtils.instance().getContactUnknown(context, false);
		}
		
		drawable = mCacheImages.get(photoId);
		if (drawable != null) {
			return drawable;
		}
		
		drawable = ThemeUtils.instance().getContactUnknown(context, false);
		
		return drawable;
	}
	
	private Drawable queryContactImage(Context context, int photoId) {
		Cursor cursor = null;
		
		try{
			// The photo id is used as the row id in the Data table, and only the PHOTO blob column
			// is read.
			cursor = context.getContentResolver().query(
					ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			
			if(cursor == null){
				return null;
			}
			
			byte[] data = null;
			if(cursor.moveToFirst()){
				data = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
			}
			
			if(data == null){
				return null;
			}
			
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
		}catch (Exception e) {
			// Query or decode failed: treated as no image
		} finally {
			// Runs on every path, including the early returns above.
			CloseableUtil.cursorClose(cursor);
		}
		
		return null;
	}
	
	/**
	 * ContactManager calls this after swapping in rebuilt contact data, so photos are reloaded and
	 * previously failed ids get another try.
	 */
	public void clearContactImage() {
		mCacheImages.evictAll();
		mFailedID.clear();
	}
	
	/**
	 * Synchronized lazy creation, so the constructor runs once.
	 */
	public static synchronized ContactImageManager instance() {
		if (sInstance == null) {
			sInstance = new ContactImageManager();
		}
		
		return sInstance;
	}
}
