/*
 * Supplies circular contact photos by photo ID, giving a placeholder from ThemeUtils while the
 * real image loads. A lookup checks the no-photo ID and the failed set, then the LRU cache. On a
 * miss it starts at most one background query per ID, guarded by the in-flight set. The task reads
 * the photo blob from the contacts provider, decodes it and crops it to a circle. On the main
 * thread the result is cached or the ID is marked failed, then a refresh broadcast prompts views
 * to ask again, while clearContactImage empties all three stores so every ID can be retried.
 */
package com.elvefen.calllog.manager;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.LruCache;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.comm.BroadcastMessage;
import com.elvefen.calllog.data.ContactInfo;
import com.elvefen.calllog.util.CloseableUtil;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.ThemeUtils;

import java.util.HashSet;

public final class ContactImageManager {
	private LruCache<Integer,Drawable> mCacheImages = null;
	/**
	 * IDs whose load gave no image; they get the placeholder without a new query until
	 * clearContactImage empties the set.
	 */
	private HashSet<Integer> mFailedID = null;
	/**
	 * IDs with a query running, so repeated misses for the same ID start no duplicate tasks.
	 */
	private HashSet<Integer> mQueryAsyncID = null;
	
	protected ContactImageManager() {
		try { 
			mFailedID = new HashSet<Integer>();
			mQueryAsyncID = new HashSet<Integer>();

			// The limit is in kilobytes, and each image counts its bitmap's KB: a 64 MB heap gives
			// 65536 / 16 = 4096 KB.
			final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / 16;
			mCacheImages = new LruCache<Integer,Drawable>(cacheSize) {
				@Override
				protected int sizeOf(Integer key, Drawable value) {
					Bitmap bitmap = value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap() : null;
					// Kilobytes plus one, so a bitmap under 1 KB or a non-bitmap drawable still
					// counts 1: a 96x96 ARGB_8888 bitmap is 36864 bytes, giving 36 + 1 = 37.
					return bitmap == null ? 1 : bitmap.getByteCount() / 1024 + 1;
				}
			};
		}
		catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
	
	/**
	 * Lazily created by instance().
	 */
	static ContactImageManager sInstance = null;
	public Drawable getContactImage(Context context, int photoId) {
		return getContactImage(context, photoId, false);
	}
	public Drawable getContactImage(Context context, int photoId, boolean largeSize) {
		try {
			if (photoId == ContactInfo.NO_PHOTO_ID) return ThemeUtils.instance().getContactUnknown(context, largeSize);
			if (mFailedID.contains(photoId)) return ThemeUtils.instance().getContactUnknown(context, largeSize);
			
			Drawable image = mCacheImages.get(photoId);
			if (image != null) {
				// The large view gets its own drawable from the constant state, so setting its
				// bounds leaves the cached instance untouched.
				if (largeSize) image = image.getConstantState().newDrawable(context.getResources());
				return image;
			}
			// This call still returns the placeholder; the real image is served once the refresh
			// broadcast makes the caller ask again.
			queryContactImageAsync(context, photoId);
		}
		catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return ThemeUtils.instance().getContactUnknown(context, largeSize);
	}
	
	/**
	 * Cache only: it never starts a query and ignores the failed set, so any miss gives the small
	 * placeholder.
	 */
	public Drawable getContactImageCached(Context context, int photoId) {
		if (photoId == ContactInfo.NO_PHOTO_ID) return ThemeUtils.instance().getContactUnknown(context, false);
		Drawable image = mCacheImages.get(photoId);
		if (image == null) return ThemeUtils.instance().getContactUnknown(context, false);
		return image;		
	}

	private void queryContactImageAsync(Context context, final int photoId) {
		try  {
			if (!mQueryAsyncID.contains(photoId)) {
				mQueryAsyncID.add(photoId);
				new AsyncTask<Void, Void, Drawable>() {
					@Override
					protected Drawable doInBackground(Void... params) {
						Cursor cursorPhoto = null;
						try {								
							cursorPhoto = AppContext.getAppContext().getContentResolver().query(
									ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
									new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
									null, null, null);
							// Each null returned here (no cursor, no row, no blob, undecodable
							// data or failed crop) ends with onPostExecute adding the ID to the
							// failed set.
							if (cursorPhoto == null) return null;
							byte[] imageBytes = null;
							if (cursorPhoto.moveToFirst()) {
								imageBytes = cursorPhoto.getBlob(cursorPhoto.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
							}
							if (imageBytes == null) return null;
							Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
							if (imageBitmap == null) return null;
							Bitmap bitmapCircle = cropBitmapCircle(imageBitmap);
							if (bitmapCircle == null) return null;
							return new BitmapDrawable(AppContext.getAppResources(), bitmapCircle);
						}
						catch (Exception ex) {
							ExceptionHandling.handleException(ex);
						}
						finally  {
							CloseableUtil.cursorClose(cursorPhoto);
						}						
						return null;
					}
					@Override
					protected void onPostExecute(Drawable result) {
						try {
							if (result != null) {
								mCacheImages.put(photoId, result);
							}
							else {
								mFailedID.add(photoId);
							}
							// Removed only after the result is stored, so a later miss, such as
							// after eviction, can query again.
							mQueryAsyncID.remove(photoId);
							BroadcastMessage.sendRefresh(BroadcastMessage.RefreshType.CONTACT_IMAGE);
						}
						catch (Exception ex) {
							ExceptionHandling.handleException(ex);
						}
					}
				}.execute((Void[]) null);
			}
		}
		catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
	
	public void clearContactImage() {
		try {
			// A task still running when this is called still stores its result when it finishes.
			mCacheImages.evictAll();
			mFailedID.clear();
			mQueryAsyncID.clear();
		}
		catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}


	
	/**
	 * The output is square with the larger side, and the circle fills it: a 100x80 source gives a
	 * 100x100 bitmap and a radius-50 circle at (50,50). The shader is not scaled, so CLAMP repeats
	 * the last source row for y from 80 to 99.
	 */
	public static Bitmap cropBitmapCircle(Bitmap srcBmp) {
		Bitmap dstBmp = null;
		try {
			if (srcBmp == null) return null;
			int dstBmpSize = srcBmp.getWidth();
			if (dstBmpSize < srcBmp.getHeight()) dstBmpSize = srcBmp.getHeight();
			
			if (dstBmpSize <= 0) return null;
			
			dstBmp = Bitmap.createBitmap(dstBmpSize, dstBmpSize, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(dstBmp);
			final BitmapShader shader = new BitmapShader(srcBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);

			canvas.drawCircle(dstBmpSize / 2f, dstBmpSize / 2f, dstBmpSize / 2f, paint);			
		}
		catch (Exception ex) {
			// Any failure gives null, which the async loader records as a failed ID.
			dstBmp = null;
		}
		
		return dstBmp;
	}
	
	public static synchronized ContactImageManager instance() {
		if (sInstance == null) sInstance = new ContactImageManager();
		return sInstance;
	}

}
