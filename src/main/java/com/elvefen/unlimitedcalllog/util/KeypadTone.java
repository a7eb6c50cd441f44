/*
 * Plays short DTMF key tones through a ToneGenerator on the DTMF stream. onCreate builds the
 * generator only when the ringer is neither silent nor vibrating, and onDestroy releases it.
 * playTone starts a tone and posts a delayed STOP_TONE message, so the handler stops it after
 * TONE_LENGTH_MS. The generator and the handler share one lock object. onCreate must run first;
 * playTone does nothing while the generator is null.
 */
package com.elvefen.unlimitedcalllog.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class KeypadTone {
	/** The length of DTMF tones in milliseconds */
	private static final int TONE_LENGTH_MS = 150;
	/** The DTMF tone volume relative to other sounds in the stream */
	private static final int TONE_RELATIVE_VOLUME = 35;
	/** Handler message that stops the playing tone */
	private static final int STOP_TONE = 1;

	private final Context mContext;
	private ToneGenerator mToneGenerator;
	private final Object mToneGeneratorLock = new Object();
	private ToneStoperHandler mToneStoperHandler;

	public KeypadTone(Context context) {
		mContext = context;
	}

	/**
	 * Creates the {@link ToneGenerator} if not already loaded. If the ringer
	 * is silent or in vibrate mode, an existing generator is released.
	 */
	public void onCreate() {
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		final int ringerMode = audio.getRingerMode();
		// In silent or vibrate mode no generator is kept, so later playTone calls make no sound.
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			if (mToneGenerator != null)
				onDestroy();
		}
		else {
			synchronized (mToneGeneratorLock) {
				if (mToneGenerator == null) {
					try {
						mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);

						// The no-argument Handler constructor binds to the Looper of the thread
						// that calls onCreate.
						mToneStoperHandler = new ToneStoperHandler(mToneGenerator, mToneGeneratorLock);

						mToneGenerator.stopTone();
					} catch (Exception e) {
						// Leaving the field null makes the next onCreate call try again.
						mToneGenerator = null;
						ExceptionHandling.handleException(e);
					}
				}
			}
		}
	}

	public void onDestroy() {
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				try {
					// Drops any pending stop so the handler does not act on a generator that is
					// being released.
					mToneStoperHandler.removeMessages(STOP_TONE);

					mToneGenerator.release();
				} catch (Exception e) {
					ExceptionHandling.handleException(e);
				}
				mToneGenerator = null;
			}
		}
	}

	public void playTone(int tone) {
		try {
			if (mToneGenerator != null) {
				synchronized (mToneGeneratorLock) {
					// Cancels the previous tone's pending stop, e.g. for keys pressed 100 ms
					// apart, the first stop at 150 ms would cut the second tone to 50 ms.
					mToneStoperHandler.removeMessages(STOP_TONE);

					mToneGenerator.startTone(tone, TONE_LENGTH_MS);

					// Prepare message and send it to the Handler
					mToneStoperHandler.sendEmptyMessageDelayed(STOP_TONE, TONE_LENGTH_MS);
				}
			}
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
	}

	private static class ToneStoperHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep the generator reachable.
		 */
		private final WeakReference<ToneGenerator> mToneGenerator;
		private final Object mToneGeneratorLock;

		public ToneStoperHandler(ToneGenerator toneGenerator, Object lock) {
			mToneGenerator = new WeakReference<ToneGenerator>(toneGenerator);
			mToneGeneratorLock = lock;

		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (mToneGeneratorLock) {
				try {
					if (mToneGenerator != null) {
						final ToneGenerator toneGenerator = mToneGenerator.get();
						if (toneGenerator != null) {
							switch (msg.what) {
							case STOP_TONE:
								toneGenerator.stopTone();
								break;
							default:
								break;
							}
						}
					}
				} catch (Exception e) {
					ExceptionHandling.handleException(e);
				}
			}
		}
	}
}
