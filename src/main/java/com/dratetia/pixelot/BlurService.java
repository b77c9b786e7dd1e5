package com.dratetia.pixelot;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dratetia.pixelot.controller.BlurController;
import com.dratetia.pixelot.events.BlurCompleteEvent;
import com.dratetia.pixelot.events.BlurFacesCompleteEvent;
import com.dratetia.pixelot.events.BrushUpdatedEvent;
import com.dratetia.pixelot.events.ErrorEvent;
import com.dratetia.pixelot.events.LayerChangedByUserEvent;
import com.dratetia.pixelot.events.LoadCompleteEvent;
import com.dratetia.pixelot.events.SampleCompleteEvent;
import com.dratetia.pixelot.events.SaveCompleteEvent;
import com.dratetia.pixelot.events.ToolSelectedEvent;
import com.dratetia.pixelot.events.UndoCompleteEvent;
import com.dratetia.pixelot.events.UserRequestedBlurEvent;
import com.dratetia.pixelot.events.UserRequestedBlurFacesEvent;
import com.dratetia.pixelot.events.UserRequestedCancelEvent;
import com.dratetia.pixelot.events.UserRequestedSampleEvent;
import com.dratetia.pixelot.events.UserRequestedUndoEvent;
import com.dratetia.pixelot.events.UserSelectedColorsEvent;
import com.dratetia.pixelot.events.WorkStatusChangeEvent;
import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.model.Brush;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;
import com.dratetia.pixelot.task.BaseBlurImage;
import com.dratetia.pixelot.task.BlurFacesImage;
import com.dratetia.pixelot.task.BlurImage;
import com.dratetia.pixelot.task.GaussianBlurImage;
import com.dratetia.pixelot.task.LoadImageFromUri;
import com.dratetia.pixelot.task.SampleImage;
import com.dratetia.pixelot.task.SaveImage;
import com.dratetia.pixelot.task.UndoImage;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.File;

import javax.inject.Inject;

/**
 *
 * handles communication to background tasks and provides an abstraction over managing the image state.
 *   it also centralizes where work of blurring and operating upon the main bitmap is managed.
 *
 */
public class BlurService {

	public static final String TAG = BlurApplication.TAG + "/BlurService";

	@Inject
	BitmapHolder mBitmapHolder;
	@Inject
	BrushManager mBrushManager;
	@Inject
	Bus mBus;
	@Inject
	Tracker mTracker;

	private WorkStatusChangeEvent mLastWorkStatusChangeEvent;
	private Context mContext;

	public static final String LOAD_BY_INTENT = "intent";
	public static final String LOAD_FROM_CAMERA = "camera";
	public static final String LOAD_FROM_GALLERY = "gallery";
	public static final String LOAD_FROM_INTERNAL_GALLERY = "internalGallery";
	public static final String LOAD_FROM_RELOAD = "reload";

	private AsyncTask<?, ?, ?> mCurrentTask;
	private final PrefHandler mHandler;
	private final Handler mMainThreadHandler = new Handler();

	private boolean mPrefsLoaded = false;

	public BlurService(Context context) {
		mContext = context;
		((Injector)mContext).inject(this);

		HandlerThread handlerThread = new HandlerThread("pref");
		handlerThread.start();

		Looper looper = handlerThread.getLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}

		mHandler = new PrefHandler(looper);
	}

	private boolean mBusRegistered = false;
	/**
	 * The flag keeps bus registration paired, so repeated register or unregister calls do nothing.
	 */
	public void registerSelf() {
		if(!mBusRegistered) {
			mBusRegistered = true;
			mBus.register(this);
		}
	}
	public void unregisterSelf() {
		if(mBusRegistered) {
			mBusRegistered = false;
			mBus.unregister(this);
		}
	}

	/**
	 * The preference load is only queued here, so the saved shape may not be applied yet when
	 * postInitRunnable runs. MODE_NORMAL is the same tool that onSampleCompleteEvent switches back
	 * to.
	 */
	public void init(Runnable postInitRunnable) {
		// load prefs
		mHandler.sendEmptyMessage(PrefHandler.LOAD_BLOCK_SHAPE);

		// select a suitable color
		updateSelectedColors(Color.WHITE);

		// select a suitable tool (blur)
		mBus.post(new ToolSelectedEvent(BlurController.MODE_NORMAL));

		// do the post init stuff
		postInitRunnable.run();
	}

	public boolean isActiveChanges() {
		return mBitmapHolder.hasActiveChanges();
	}

	public boolean canUndo() {
		return mBitmapHolder.canUndo();
	}

	public void setHasNoActiveChanges() {
		mBitmapHolder.setActiveChanges(false);
	}

	/**
	 * Cancels any running task, drops the bitmap and hides the work overlay. The load-failure path
	 * also ends here.
	 */
	public void end() {
		Log.d(TAG, "end called, clearing bitmap");

		if (mCurrentTask != null && !mCurrentTask.isCancelled()) {
			mCurrentTask.cancel(true);
		}

		mBitmapHolder.setBitmap(null);

		// hide any overlays about work status
		setWorkStatus(false);
	}

	public void reloadBitmap() {
		if (mBitmapHolder.getUri() != null) {
			loadBitmapFromUri(mBitmapHolder.getUri(), LOAD_FROM_RELOAD);
		}
	}

	/**
	 * The URI is stored before loading starts, so reloadBitmap can load the same source again
	 * later.
	 */
	public void loadBitmapFromUri(Uri uri, String loadType) {
		mBitmapHolder.clearBitmap();
		mBitmapHolder.setUri(uri);

		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("request")
						.setAction("load")
						.setLabel(loadType)
						.build());

		// update the status bar in the UI
		setWorkStatus(true);

		// run task to load bitmap
		LoadImageFromUri task = new LoadImageFromUri(mContext, mBus);
		mCurrentTask = task;
		task.execute(mBitmapHolder);
	}

	@Subscribe
	public void onBrushUpdatedEvent(BrushUpdatedEvent evt) {
		// keep the chosen shape for the next image
		mHandler.sendEmptyMessage(PrefHandler.SAVE_BLOCK_SHAPE);
	}

	@Subscribe
	public void onUserRequestedBlurEvent(UserRequestedBlurEvent evt) {
		// Only the Gaussian shape reports determinate progress; every other shape uses BlurImage.
		BaseBlurImage task;
		if (mBrushManager.getShape() == Brush.SHAPE_GAUSSIAN) {
			// update the status bar in the UI
			setWorkStatus(true, true);

			task = new GaussianBlurImage(mContext, mBus);
		} else {
			// update the status bar in the UI
			setWorkStatus(true, false);

			task = new BlurImage(mBus);
		}

		mCurrentTask = task;

		final TaskData data = new TaskData();
		// The bitmap reference is captured now, before the snapshot below runs.
		data.bitmap = mBitmapHolder.getBitmap();
		data.polygon = Polygon.makePolygon(evt.getPoints());
		data.mBrush = mBrushManager.getBrush();

		// keep a copy of the bitmap before blurring, then run the blur
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mBitmapHolder.saveBitmapBeforeBlur(mBitmapHolder.getBitmap());
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				task.execute(data);
			}
		}.execute();

		// An unknown shape returns here, but the blur has already started. Only the analytics hit
		// is skipped.
		String variant;
		switch (mBrushManager.getShape()) {
			case Brush.SHAPE_SQUARE:
				variant = "square";
				break;
			case Brush.SHAPE_TRIANGLE:
				variant = "triangle";
				break;
			case Brush.SHAPE_STRIPS:
				variant = "strips";
				break;
			case Brush.SHAPE_HEXAGON:
				variant = "hexagon";
				break;
			case Brush.SHAPE_GAUSSIAN:
				variant = "gaussian";
				break;
			default:
				return;
		}

		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("request")
						.setAction("blur")
						.setLabel(variant)
						.build());
	}

	@Subscribe
	public void onBlurCompleteEvent(BlurCompleteEvent evt) {
		mCurrentTask = null;
		mBitmapHolder.setActiveChanges(true);

		// hide any overlays about work status
		setWorkStatus(false);
	}

	@Subscribe
	public void onUserRequestedSampleEvent(UserRequestedSampleEvent evt) {
		// update the status bar in the UI
		setWorkStatus(true);

		SampleImage task = new SampleImage(mBus);
		mCurrentTask = task;

		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("request")
						.setAction("sample")
						.build());

		final TaskData data = new TaskData();
		data.bitmap = mBitmapHolder.getBitmap();
		data.polygon = Polygon.makePolygon(evt.getPoints());
		task.execute(data);
	}

	/**
	 * User-picked colors are reposted as a SampleCompleteEvent, so they take the same path as
	 * sampled colors.
	 */
	@Subscribe
	public void onUserSelectedColorsEvent(UserSelectedColorsEvent evt) {
		mBus.post(new SampleCompleteEvent(evt.getColors()));
	}

	/**
	 * Only the first color is applied. When there are several, a toast says the most common one
	 * was chosen. An empty list leaves the brush colors unchanged. In every case the blur tool is
	 * selected again afterwards.
	 */
	@Subscribe
	public void onSampleCompleteEvent(SampleCompleteEvent evt) {
		mCurrentTask = null;

		if (evt.getColors().size() > 1) {
			// multiple colors experience
			Toast.makeText(mContext, R.string.toast_selected_most_common_color, Toast.LENGTH_SHORT).show();
		}

		if (evt.getColors().size() == 0) {
			Toast.makeText(mContext, R.string.toast_no_color_selected, Toast.LENGTH_SHORT).show();
		} else {
			updateSelectedColors(evt.getColors().get(0));
		}

		// hide any overlays about work status
		setWorkStatus(false);

		// switch to blur tool
		mBus.post(new ToolSelectedEvent(BlurController.MODE_NORMAL));
	}

	@Subscribe
	public void onUserRequestedUndoEvent(UserRequestedUndoEvent evt) {
		// update the status bar in the UI
		setWorkStatus(true);

		UndoImage task = new UndoImage(mContext, mBus);
		mCurrentTask = task;

		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("request")
						.setAction("undo")
						.build());

		final TaskData data = new TaskData();
		data.bitmap = mBitmapHolder.getBitmap();
		data.polygon = Polygon.makePolygon(evt.getPoints());
		data.originalBitmapUri = mBitmapHolder.getUri();
		data.originalBitmapSampleSize = mBitmapHolder.getSampleSize();
		data.originalBitmapRotation = mBitmapHolder.getRotation();
		data.originalBitmapFlippedVertical = mBitmapHolder.isFlippedVertical();
		data.originalBitmapFlippedHorizontal = mBitmapHolder.isFlippedHorizontal();
		data.contentResolver = mContext.getContentResolver();
		task.execute(data);
	}

	@Subscribe
	public void onUndoCompleteEvent(UndoCompleteEvent evt) {
		mCurrentTask = null;

		if (!evt.isSuccess()) {
			Toast.makeText(mContext, R.string.could_not_load_original_image_for_undo, Toast.LENGTH_SHORT).show();
		}

		mBitmapHolder.setActiveChanges(true);

		// hide any overlays about work status
		setWorkStatus(false);
	}

	@Subscribe
	public void onUserRequestedBlurFacesEvent(UserRequestedBlurFacesEvent evt) {
		// update the status bar in the UI
		setWorkStatus(true);

		BlurFacesImage task = new BlurFacesImage(mContext, mBus);
		mCurrentTask = task;

		mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("request")
						.setAction("blurFaces")
						.build());

		final TaskData data = new TaskData();
		data.bitmap = mBitmapHolder.getBitmap();
		data.mBrush = mBrushManager.getBrush();
		// keep a copy of the bitmap before blurring faces, so the face blur can be undone
		mBitmapHolder.saveBitmapBeforeBlur(mBitmapHolder.getBitmap());
		task.execute(data);
	}

	@Subscribe
	public void onBlurFacesCompleteEvent(BlurFacesCompleteEvent evt) {
		mCurrentTask = null;

		Toast toast;
		if (evt.getFaces() == 0) {
			toast = Toast.makeText(mContext, R.string.toast_blur_faces_found_none, Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_blur_faces_found, evt.getFaces()), Toast.LENGTH_SHORT);
		}

		toast.show();

		// The image is marked as changed only if at least one face was blurred.
		if (evt.getFaces() > 0) {
			mBitmapHolder.setActiveChanges(true);
		}

		// hide any overlays about work status
		setWorkStatus(false);
	}

	@Subscribe
	public void onLoadCompleteEvent(LoadCompleteEvent evt) {
		mCurrentTask = null;

		// After the error is posted, end() clears the bitmap, so none of the block-size logic
		// runs.
		if (!evt.isSuccess()) {
			mBus.post(new ErrorEvent(evt.getStringId(), evt.getString(), true));

			end();
		} else {
			// adjust block size to the loaded bitmap
			int defaultBlockSize;
			if (mBrushManager.getShape() == Brush.SHAPE_GAUSSIAN) {
				defaultBlockSize = 5;
			} else {
				// 10 block size per started 1000 pixels of the longest side
				System.out.println("About to call BitmapHolder.getBitmap: " + mBitmapHolder.toString() + ": " + mBitmapHolder.getBitmap());
				int side = Math.max(mBitmapHolder.getBitmap().getWidth(), mBitmapHolder.getBitmap().getHeight());
				// Longest side 2500 gives ceil(2.5) = 3, so the block size is 30. A side of 12000
				// gives 120, which the clamp below reduces to 100. A side of 500 gives 10.
				defaultBlockSize = (int) Math.ceil(side / 1000f) * 10;
				// constrain the block size within reason
				defaultBlockSize = Math.max(10, Math.min(100, defaultBlockSize));
			}

			mBrushManager.setBlockSize(defaultBlockSize);

			// hide any overlays about work status
			setWorkStatus(false);
		}
	}

	@Subscribe
	public void onUserRequestedCancelEvent(UserRequestedCancelEvent evt) {
		// hide any overlays about work status
		setWorkStatus(false);
	}

	public void undo() {
		performBasicEdit(BasicEditType.UNDO);
	}

	public void rotateImage() {
		performBasicEdit(BasicEditType.ROTATE);
	}

	public void scaleImage() {
		performBasicEdit(BasicEditType.SCALE);
	}

	public void flipHorizontal() {
		performBasicEdit(BasicEditType.FLIP_HORIZONTAL);
	}

	public void flipVertical() {
		performBasicEdit(BasicEditType.FLIP_VERTICAL);
	}

	/**
	 * This runs synchronously on the caller's thread. An OutOfMemoryError is reported using the
	 * message of the edit that was attempted. The finally block still marks the image as changed,
	 * hides the overlay and requests GC, even on failure or when the default branch returns.
	 */
	private void performBasicEdit(BasicEditType type) {
		if (mBitmapHolder.getBitmap() == null) {
			mBus.post(new ErrorEvent(R.string.error_title, mContext.getResources().getString(R.string.error_no_image_loaded), true));
		} else if (type == null) {
			Log.d(TAG, "performBasicEdit caleld with null type?");
		} else {
			// show progress in the UI loader
			setWorkStatus(true);

			int stringId = -1;
			try {
				String action;
				// do the basic edit
				switch (type) {
					case ROTATE:
						stringId = R.string.could_not_rotate_image;
						mBitmapHolder.rotateBitmap();
						action = "rotate";
						break;
					case SCALE:
						stringId = R.string.could_not_scale_image;
						mBitmapHolder.scaleBitmap();
						action = "scale";
						break;
					case FLIP_HORIZONTAL:
						stringId = R.string.could_not_flip_image;
						mBitmapHolder.flipHorizontal();
						action = "flipHorizontal";
						break;
					case FLIP_VERTICAL:
						stringId = R.string.could_not_flip_image;
						mBitmapHolder.flipVertical();
						action = "flipVertical";
						break;
					case UNDO:
						stringId = R.string.could_not_undo;
						mBitmapHolder.undo();
						action = "undo";
						// Undo can restore layers, so listeners are told that the layers changed.
						mBus.post(new LayerChangedByUserEvent());
						break;
					default:
						Log.d(TAG, "did not handle all basic edit types: " + type);
						return;
				}

				// add googleAnalytics request
				mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("request")
								.setAction(action)
								.build());

			} catch (OutOfMemoryError e) {
				mBus.post(new ErrorEvent(stringId, "", true));
			} finally {
				mBitmapHolder.setActiveChanges(true);
				// hide progress in the UI loader
				setWorkStatus(false);
				// free up memory
				System.gc();
			}
		}
	}

	/**
	 * Pure white sets a single color. Any other color produces 9 candidates that get slightly
	 * lighter each step. For rgb(100,150,200) the max channel is 200 and scale = min(20, 27.5) =
	 * 20. Candidate i adds i*20/9 to each channel, so i=8 gives about (117,167,217). Because scale
	 * is at most half the headroom to 255, no channel can exceed 255.
	 */
	public void updateSelectedColors(int color) {
		if (color == Color.WHITE) {
			mBrushManager.setColor(Color.WHITE);
		} else {
			// make sure that there is somewhat of a gradient between an initial color and white
			int maximum = 0;
			maximum = Math.max(maximum, Color.red(color));
			maximum = Math.max(maximum, Color.green(color));
			maximum = Math.max(maximum, Color.blue(color));

			float scale = Math.min(20, (255 - maximum) / 2f);

			// find a bunch of related, slightly lighter colors
			int[] candidates = new int[9];
			for (int i = 0; i < 9; ++i) {
				if (i == 0) {
					candidates[i] = color;
				} else {
					candidates[i] = Color.rgb(
									(int) (Color.red(color) + (i / (9f)) * scale),
									(int) (Color.green(color) + (i * scale) / 9f),
									(int) (Color.blue(color) + (i * scale) / 9f));
				}
			}
			mBrushManager.setColors(candidates);
		}
	}

	/**
	 * A null bitmap is ignored, with no status change and no analytics hit.
	 */
	public void saveBitmap(boolean share, File location, String fileName, boolean copyExif) {
		if (mBitmapHolder.getBitmap() == null) {
			Log.d(TAG, "ignoring request to save null bitmap");
		} else {
			// update the status bar in the UI
			setWorkStatus(true);

			SaveImage task = new SaveImage(mContext, mBus, location, fileName, share, copyExif);

			mCurrentTask = task;

			// run task to save bitmap
			task.execute(mBitmapHolder);

			// add googleAnalytics request
			mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("request")
							.setAction(share ? "saveForShare" : "save")
							.build());
		}
	}

	@Subscribe
	public void onSaveCompleteEvent(SaveCompleteEvent evt) {
		// hide progress in the UI loader
		setWorkStatus(false);

		// On success the change flag and layers are cleared, so the saved state counts as clean.
		if (!evt.isSuccess()) {
			mBus.post(new ErrorEvent(R.string.could_not_save, evt.getErrorMessage(), false));
		} else {
			mBitmapHolder.setActiveChanges(false);
			mBitmapHolder.clearLayers();
		}
	}

	/**
	 * Otto calls this when a subscriber registers, so late subscribers receive the latest work
	 * status. It returns null until a status has been set.
	 */
	@Produce
	public WorkStatusChangeEvent produceWorkStatusChangeEvent() {
		return mLastWorkStatusChangeEvent;
	}

	/**
	 * The event is stored before it is posted, so the producer always returns the most recent
	 * status.
	 */
	private void setWorkStatus(boolean working, boolean determinateProgress) {
		mLastWorkStatusChangeEvent = new WorkStatusChangeEvent(working, determinateProgress);
		mBus.post(mLastWorkStatusChangeEvent);
	}

	private void setWorkStatus(boolean working) {
		setWorkStatus(working, false);
	}

	/**
	 * Preferences are read and written on the handler's looper. The shape is applied on the main
	 * thread, through mMainThreadHandler.
	 */
	private class PrefHandler extends android.os.Handler {

		public static final int SAVE_BLOCK_SHAPE = 1;
		public static final int LOAD_BLOCK_SHAPE = 2;

		public PrefHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == SAVE_BLOCK_SHAPE) {

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
				settings.edit().putInt(BlurApplication.PREF_BLUR_TYPE, mBrushManager.getShape()).apply();

			} else if (msg.what == LOAD_BLOCK_SHAPE) {

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
				// The default is the square when no value is saved. Unknown values also fall back
				// to the square.
				int savedShape = settings.getInt(BlurApplication.PREF_BLUR_TYPE, Brush.SHAPE_SQUARE);

				// filter out bad values, falling back to the square shape
				if (savedShape != Brush.SHAPE_SQUARE
								&& savedShape != Brush.SHAPE_HEXAGON
								&& savedShape != Brush.SHAPE_STRIPS
								&& savedShape != Brush.SHAPE_TRIANGLE
								&& savedShape != Brush.SHAPE_GAUSSIAN) {
					savedShape = Brush.SHAPE_SQUARE;
				}

				final int shape = savedShape;
				mMainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						mBrushManager.setShape(shape);
					}
				});
				mPrefsLoaded = true;
			}
		}
	}

	private enum BasicEditType {
		ROTATE,
		SCALE,
		FLIP_HORIZONTAL,
		FLIP_VERTICAL,
		UNDO
	}
}
