/*
 * Hosts a single-activity app in which a Flow backstack of screens is shown one view at a time in
 * a ContainerView. onCreate extends the application's object graph with DIModule, injects the
 * managers, rebuilds state and the backstack, and renders the first screen through go(). Screens
 * and services talk to the activity over an Otto bus while it is resumed: button events start
 * camera, gallery or settings intents, work and progress events drive a progress dialog, and save
 * events start sharing. Results from those intents come back through onActivityResult, which
 * starts a BlurService load behind the Loading screen. Lifecycle calls are forwarded to child
 * views that implement App.NeedsLifecycle.
 */
package com.dratetia.pixelot;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dratetia.pixelot.controller.BlurController;
import com.dratetia.pixelot.events.CameraButtonTouchedEvent;
import com.dratetia.pixelot.events.ErrorEvent;
import com.dratetia.pixelot.events.GalleryButtonTouchedEvent;
import com.dratetia.pixelot.events.GalleryPermissionChange;
import com.dratetia.pixelot.events.LayerChangedByUserEvent;
import com.dratetia.pixelot.events.ProgressUpdateEvent;
import com.dratetia.pixelot.events.RetryPermissionTouchedEvent;
import com.dratetia.pixelot.events.SaveCompleteEvent;
import com.dratetia.pixelot.events.ToolSelectedEvent;
import com.dratetia.pixelot.events.UserRequestedBlurFacesEvent;
import com.dratetia.pixelot.events.VersionChangeEvent;
import com.dratetia.pixelot.events.WorkStatusChangeEvent;
import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.GalleryManager;
import com.dratetia.pixelot.managers.IabHelperManager;
import com.dratetia.pixelot.managers.IabHelperManagerImpl;
import com.dratetia.pixelot.managers.StateManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.dratetia.pixelot.views.ContainerView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;
import dagger.Provides;

import flow.Backstack;
import flow.Flow;
import flow.HasParent;
import flow.Layouts;
import flow.Parcer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.acra.ACRA;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements Flow.Listener, so every Flow navigation such as goTo, goBack or goUp arrives in go().
 */
public class MainActivity
		extends AppCompatActivity
		implements Flow.Listener
{

	static
	{
		// Runs once when the class loads, before any layout of this activity is inflated.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Used as the request code for the share chooser. It matches neither camera nor gallery, so
	 * its result passes to super unless the IAB helper claims it.
	 */
	public static final int AFTER_SHARE = 10000;

	/**
	 * Saved-state keys, one for the parcelled backstack and one for the StateManager bundle, both
	 * read back in onCreate.
	 */
	private static final String BUNDLE_BACKSTACK = "backstack";
	private static final String BUNDLE_STATE = "state";
	private static final String TAG = "MainActivity";
	/**
	 * Camera output file inside FileManager's default folder, named the same when the camera
	 * intent is built and when its result is loaded.
	 */
	private static final String CAMERA_JPEG = "pixelotImage.jpg";
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_GALLERY = 2;

	/**
	 * Application graph plus DIModule; getView adds each screen on top of it.
	 */
	private ObjectGraph mObjectGraph;
	private int mDebugUpgradeTouched = 0;
	/**
	 * Uri of the last save, reused by Share when nothing has changed since. It is cleared on
	 * revert and whenever the Loading screen is shown.
	 */
	private Uri mLastSave = null;
	/**
	 * Mirrors the last WorkStatusChangeEvent; while true, onPrepareOptionsMenu disables every menu
	 * item.
	 */
	private boolean mWorking = false;
	private ProgressDialog mProgressDialog;

	private final int PERMISSION_REQUEST_CODE = 9929;

	/**
	 * Starts true so the first onResume checks the storage permission. It is set again before
	 * leaving for the camera, gallery or settings, and cleared at the end of each onResume.
	 */
	private boolean mOnResumeReinitGallery = true;
	/**
	 * Holds the last permission outcome for the producer. It starts as granted until a check says
	 * otherwise.
	 */
	private GalleryPermissionChange mLastGalleryPermissionChange = new GalleryPermissionChange(true);

	@InjectView(R.id.toolbar) Toolbar mToolbar;
	@InjectView(R.id.container) ContainerView mContainerView;

	@Inject VersionManager mVersionManager;
	@Inject IabHelperManager mIabHelperManager;
	@Inject Flow mFlow;
	@Inject Parcer<Object> mParcer;
	@Inject BlurService mBlurService;
	@Inject FileManager mFileManager;
	@Inject StateManager mStateManager;
	@Inject BrushManager mBrushManager;
	@Inject GalleryManager mGalleryManager;
	@Inject Bus mBus;
	@Inject Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The cast assumes the Application is a BlurApplication.
		mObjectGraph = ((BlurApplication) getApplication()).getObjectGraph();

		// plus() gives this activity its own child graph, so the activity, its Flow and a
		// per-activity IabHelperManager come from DIModule.
		mObjectGraph = mObjectGraph.plus(new DIModule());
		// Injection must come before the state restore below, which needs mStateManager. The
		// injected mFlow is replaced by the Flow built further down.
		mObjectGraph.inject(this);

		if(savedInstanceState != null)
		{
			Bundle stateBundle = savedInstanceState.getParcelable(BUNDLE_STATE);
			if(stateBundle != null)
			{
				// putAll lets saved keys overwrite any keys already held by the shared bundle.
				mStateManager.getBundle().putAll(stateBundle);
			}
		}

		mIabHelperManager.onCreate();

		setContentView(R.layout.activity_main);
		// Must follow setContentView, because the views are looked up in the inflated layout;
		// mToolbar is needed on the next line.
		ButterKnife.inject(this);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// getInitialBackstack may call handleIntent, which starts a BlurService load before the
		// Flow exists.
		mFlow = new Flow(getInitialBackstack(savedInstanceState), this);

		if(getIntent() != null)
		{
			// Blanks the action, so a later handleIntent on this same intent finds no send action
			// and returns false instead of loading the image again.
			getIntent().setAction("");
		}

		// Renders the current screen of the new backstack through the same path as any navigation.
		go(mFlow.getBackstack(), Flow.Direction.FORWARD, new Flow.Callback()
		{
			@Override
			public void onComplete()
			{
				// The flow already holds this backstack.
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		switch(requestCode)
		{
			// Only the storage request made in onResume is handled; other request codes are
			// ignored.
			case PERMISSION_REQUEST_CODE:
			{

				// If request is cancelled, the result arrays are empty.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{

					// A grant both updates the cached outcome and starts the gallery, as onResume
					// does when permission is already held.
					mLastGalleryPermissionChange = new GalleryPermissionChange(true);

					mGalleryManager.init();
				}
				else
				{
					mLastGalleryPermissionChange = new GalleryPermissionChange(false);
				}
				// Posted in both cases, so subscribers hear about a denial too.
				mBus.post(mLastGalleryPermissionChange);
				return;
			}
		}
	}

	/**
	 * Otto calls this when a subscriber for GalleryPermissionChange registers while this activity
	 * is registered, handing it the cached outcome without waiting for a new post.
	 */
	@Produce
	public GalleryPermissionChange produceGalleryPermissionChange()
	{
		return mLastGalleryPermissionChange;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The backstack is parcelled with mParcer; Backstack.from reverses this in
		// getInitialBackstack.
		outState.putParcelable(BUNDLE_BACKSTACK,
				mFlow.getBackstack().getParcelable(mParcer));
		outState.putParcelable(BUNDLE_STATE, mStateManager.getBundle());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering here and unregistering in onPause means bus events reach this activity only
		// while it is in the foreground.
		mBlurService.registerSelf();
		mBus.register(this);

		if(mOnResumeReinitGallery)
		{
			// If permission is missing, the result arrives later in onRequestPermissionsResult; if
			// granted, the outcome is posted and the gallery starts at once.
			if(ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED)
			{

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						PERMISSION_REQUEST_CODE
				);
			}
			else
			{
				mLastGalleryPermissionChange = new GalleryPermissionChange(true);
				mBus.post(mLastGalleryPermissionChange);
				mGalleryManager.init();
			}
		}
		mOnResumeReinitGallery = false;

		// Forwards onResume to any direct child view that asks for lifecycle calls; onPause and
		// onDestroy do the same.
		for(int i = 0; i < mContainerView.getChildCount(); i++)
		{

			View child = mContainerView.getChildAt(i);

			if(child instanceof App.NeedsLifecycle)
			{
				((App.NeedsLifecycle) child).onResume();
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		boolean loading = handleIntent(intent);

		// update the flow with a loading we made above in handleIntent
		if(loading)
		{
			// handleIntent only starts the load; showing Loading also clears mLastSave in go().
			mFlow.goTo(new App.Loading());
		}
	}

	/**
	 * Returns true only after an image Uri was found and a load was queued on BlurService. Intents
	 * that are not an image ACTION_SEND or ACTION_SEND_MULTIPLE return false before any state
	 * changes. A send with a null stream resets FileManager, shows a toast, reports a silent error
	 * and returns false.
	 */
	private boolean handleIntent(Intent intent)
	{
		boolean loading = false;

		if(intent != null)
		{
			String action = intent.getAction();
			String type = intent.getType();
			String intentSource = "";
			Uri uri = null;

			if(Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/"))
			{
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				intentSource = BlurService.LOAD_BY_INTENT;
			}
			else
			{
				// nothing to handle unless images were shared
				if(!Intent.ACTION_SEND_MULTIPLE.equals(action) || type == null || !type.startsWith("image/"))
				{
					// A null type or a non-image type ends handling here as well, for example
					// "text/plain".
					return loading;
				}
				List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if(uris == null) // Don't continue if uris was null returned
				{
					return loading;
				}
				if(uris.size() > 1)
				{
					Toast.makeText(this, R.string.toast_only_one_image, Toast.LENGTH_SHORT).show();
				}
				// Only the first shared image is used; the toast above tells the user when more
				// were sent.
				uri = uris.get(0);
				intentSource = BlurService.LOAD_BY_INTENT;
			}

			// remove any stray file data
			mFileManager.reset();

			// no uri found so show toast and return
			if(uri == null)
			{
				Toast.makeText(this, R.string.could_not_load_image, Toast.LENGTH_LONG).show();
				ACRA.getErrorReporter().handleSilentException(new NullPointerException("uri was null for intent: " + intent));
				return loading;
			}

			String name = FileUtil.getFilenameFromUri(getContentResolver(), uri);
			// The pattern matches empty and whitespace-only names, so a name such as "   " counts
			// as missing and becomes null.
			if(name != null && !name.matches("^\\s*$"))
			{
				mFileManager.setOriginalFileName(name);
				mFileManager.setSaveFileName(null);
			}
			else
			{
				mFileManager.setOriginalFileName(null);
			}
			// let the initialization complete before loading bitmap
			// and make a loading screen as to be non blocking
			loading = true;

			// uri and intentSource are assigned more than once, so the anonymous Runnable needs
			// final copies to capture.
			final Uri uriCopy = uri;
			final String sourceCopy = intentSource;
			// The Runnable runs once BlurService is ready. Clearing the state bundle first keeps
			// saved state from the previous image from applying to the new one.
			mBlurService.init(new Runnable()
			{
				@Override
				public void run()
				{
					mStateManager.getBundle().clear();
					mBlurService.loadBitmapFromUri(uriCopy, sourceCopy);
				}
			});
		}

		return loading;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Events posted while paused, such as progress, are not delivered; state such as
		// mLastGalleryPermissionChange still holds the last value for the producer.
		mBus.unregister(this);

		for(int i = 0; i < mContainerView.getChildCount(); i++)
		{

			View child = mContainerView.getChildAt(i);

			if(child instanceof App.NeedsLifecycle)
			{
				((App.NeedsLifecycle) child).onPause();
			}
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mIabHelperManager.onDestroy();

		// Dismissing the dialog before the activity goes away stops Android from reporting a
		// leaked window.
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}

		// The service and gallery are shut down only when the activity is really closing, so a
		// configuration change keeps the loaded image.
		if(isFinishing())
		{
			Log.d(TAG, "calling end due to onDestroy");
			mBlurService.unregisterSelf();
			mBlurService.end();
			mGalleryManager.destroy();
		}

		for(int i = 0; i < mContainerView.getChildCount(); i++)
		{

			View child = mContainerView.getChildAt(i);

			if(child instanceof App.NeedsLifecycle)
			{
				((App.NeedsLifecycle) child).onDestroy();
			}
		}

	}

	/**
	 * Asks before discarding edits. "Yes" ends the service and goes back, finishing when the
	 * backstack has nothing left; "No" leaves everything as it is.
	 */
	private void promptActiveChanges()
	{

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.abandon_changes)
				.setMessage(R.string.really_abandon_changes)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.d(TAG, "calling end due to active changes confirmation");
						mBlurService.end();
						if(!mFlow.goBack())
						{
							finish();
						}
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	@Subscribe
	public void onProgressUpdateEvent(ProgressUpdateEvent event)
	{
		// Progress events that arrive while no dialog is showing are dropped.
		if(mProgressDialog != null)
		{
			mProgressDialog.setProgress(event.getPercent());
		}
	}

	@Override
	public void onBackPressed()
	{

		// Back on the Blur screen is checked here. Other screens may implement App.OnBackPressed
		// and return true to consume the press.
		Object screen = mFlow.getBackstack().current().getScreen();
		// check to make sure going back is ok
		if(screen instanceof App.Blur)
		{
			if(mBlurService.isActiveChanges())
			{
				// prompt for changes being lost, similar to
				// other programs during exits with unsaved
				// data
				promptActiveChanges();
				return;
			}
			else
			{
				Log.d(TAG, "calling end due to back press");
				mBlurService.end();
			}

		}
		else
		{
			if(screen instanceof App.OnBackPressed)
			{
				if(((App.OnBackPressed) screen).onBackPressed())
				{
					return;
				}
			}
		}

		// goBack returns false at the root of the backstack, for example on Home, so the activity
		// finishes.
		if(!mFlow.goBack())
		{
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// The menu is chosen by the current screen: Blur gets the editing menu, Home gets about
		// and upgrade, and other screens get no items. Returning true still shows the (possibly
		// empty) menu.
		Object screen = mFlow.getBackstack().current().getScreen();

		if(screen instanceof App.Blur)
		{
			getMenuInflater().inflate(R.menu.blur_menu, menu);
		}
		else
		{
			if(screen instanceof App.Home)
			{
				getMenuInflater().inflate(R.menu.home_menu, menu);

				MenuItem about_menu = menu.findItem(R.id.aboutMenu);
				about_menu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						mFlow.goTo(new App.About());
						return true;
					}
				});

				MenuItem upgrade_menu = menu.findItem(R.id.menuUpgrade);
				// Re-evaluated on each rebuild, so a VersionChangeEvent, which invalidates the
				// menu, hides Upgrade once the version is no longer FREE.
				final boolean showUpgrade = (mVersionManager.getVersion() == VersionManager.Version.FREE);
				upgrade_menu.setVisible(showUpgrade);
				upgrade_menu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem menuItem)
					{
						mIabHelperManager.beginPurchaseFlow(MainActivity.this, "menu");
						return true;
					}
				});
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Read once up front and used for the revert item only.
		boolean active_changes = mBlurService.isActiveChanges();

		if(mWorking)
		{
			// While work runs, every item is disabled whatever the screen.
			for(int i = 0; i < menu.size(); i++)
			{
				menu.getItem(i).setEnabled(false);
			}
		}
		else
		{
			for(int i = 0; i < menu.size(); i++)
			{
				// Otherwise revert follows active changes and undo follows canUndo. For example,
				// with no changes and nothing to undo, both are disabled and the rest are enabled.
				if(menu.getItem(i).getItemId() == R.id.revertButton)
				{
					// Make sure revert button enabled state
					// is snapped to active changes boolean
					menu.getItem(i).setEnabled(active_changes);
				}
				else
				{
					if(menu.getItem(i).getItemId() == R.id.undoButton)
					{
						menu.getItem(i).setEnabled(mBlurService.canUndo());
					}
					else
					{
						menu.getItem(i).setEnabled(true);
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{

		switch(menuItem.getItemId())
		{
			// The Up button mirrors the Blur handling in onBackPressed, but navigates with goUp
			// instead of goBack.
			case android.R.id.home:
				Object screen = mFlow.getBackstack().current().getScreen();
				if(screen instanceof App.Blur && mBlurService.isActiveChanges())
				{
					promptActiveChanges();
					return true;
				}
				if(screen instanceof App.Blur)
				{
					mBlurService.end();
				}
				return mFlow.goUp();
			case R.id.undoButton:
				mBlurService.undo();
				break;
			case R.id.shareButton:
				// Saves first when there is no earlier save or the image has changed since.
				// Save(true) marks it as a save for sharing, and onSaveCompleteEvent then starts
				// the share.
				if(mLastSave == null || mBlurService.isActiveChanges())
				{
					mFlow.goTo(new App.Save(true));
				}
				else
				{
					startShareIntent(mLastSave);
				}
				break;
			case R.id.saveButton:
				mFlow.goTo(new App.Save(false));
				break;
			case R.id.rotateButton:
				mBlurService.rotateImage();
				break;
			case R.id.flipHorizontalButton:
				mBlurService.flipHorizontal();
				break;
			case R.id.flipVerticalButton:
				mBlurService.flipVertical();
				break;
			case R.id.revertButton:
				// The last save no longer matches the reverted image, so Share must save again.
				mLastSave = null;
				mBlurService.reloadBitmap();
				break;
			case R.id.scaleButton:
				mBlurService.scaleImage();
				break;
			case R.id.colorNone:
				mBus.post(new ToolSelectedEvent(BlurController.MODE_NORMAL));
				mBlurService.updateSelectedColors(Color.WHITE);
				break;
			case R.id.colorCustom:
			{
				// The colour dialog opens on the first brush colour. Normal mode is posted at
				// once, not when OK is pressed.
				final int currentColor = mBrushManager.getColors()[0];
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener()
				{
					@Override
					public void onCancel(AmbilWarnaDialog dialog)
					{
						//Nothing to do
					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color)
					{
						if(mBlurService != null)
						{
							mBlurService.updateSelectedColors(color);
						}
					}
				});
				dialog.show();
				mBus.post(new ToolSelectedEvent(BlurController.MODE_NORMAL));
			}
			break;
			case R.id.colorSample:
				mBus.post(new ToolSelectedEvent(BlurController.MODE_SAMPLE));
				break;
			case R.id.beginFindFaces:
				mBus.post(new UserRequestedBlurFacesEvent());
				break;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
		// Every handled item except Up ends here, so undo and revert states are refreshed after
		// each action.
		supportInvalidateOptionsMenu();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// The IAB helper gets the first chance at every result; only results it does not consume
		// are routed by request code.
		if(!mIabHelperManager.onActivityResult(requestCode, resultCode, data))
		{
			if(requestCode == REQUEST_CODE_CAMERA)
			{

				if(resultCode == RESULT_OK)
				{
					// Shows Loading first; the bitmap load waits until BlurService.init runs the
					// Runnable.
					mFlow.goTo(new App.Loading());
					mFileManager.reset();

					// Same folder and name as the file the camera was asked to write in
					// onCameraButtonTouchedEvent.
					final File file = new File(mFileManager.getDefaultFolder(), CAMERA_JPEG);

					Log.d(TAG, "file: " + file.toString());
					mFileManager.setOriginalFileName(CAMERA_JPEG);
					mFileManager.setSaveFileName(null);

					mBlurService.init(new Runnable()
					{
						@Override
						public void run()
						{
							mStateManager.getBundle().clear();
							mBlurService.loadBitmapFromUri(Uri.fromFile(file), BlurService.LOAD_FROM_CAMERA);
						}
					});
				}
				else
				{
					// A cancelled capture or pick returns to the parent screen.
					mFlow.goUp();
				}

			}
			else if(requestCode == REQUEST_CODE_GALLERY)
			{

				if(resultCode == RESULT_OK && data.getData() != null)
				{
					mFlow.goTo(new App.Loading());
					mFileManager.reset();

					// Only DISPLAY_NAME is asked for, so it is column 0 in the cursor.
					final String[] projection =
							{
									OpenableColumns.DISPLAY_NAME
							};

					//Query the content resolver
					Cursor returnCursor = getContentResolver().query(data.getData(), projection, null, null, null);
					if(returnCursor != null)
					{
						try
						{
							//moveToFirst() returns false if the cursor has 0 rows.
							if(returnCursor.moveToFirst())
							{
								//Note it's called "Display Name". This is provider-specific, and might not necessarily be the file name.
								mFileManager.setOriginalFileName(returnCursor.getString(0));
							}
						}
						finally
						{
							returnCursor.close();
						}
					}

					// A blank display name is treated as no name. A real name clears the save
					// name, as in handleIntent.
					if(mFileManager.getOriginalFileName() == null || mFileManager.getOriginalFileName().matches("^\\s*$"))
					{
						mFileManager.setOriginalFileName(null);
					}
					else
					{
						mFileManager.setSaveFileName(null);
					}

					final Uri uri = data.getData();
					if(uri == null)
					{
						ACRA.getErrorReporter().handleSilentException(new NullPointerException("uri was null in REQUEST_CODE_GALLERY"));
						mFileManager.reset();
					}
					else
					{
						mBlurService.init(new Runnable()
						{
							@Override
							public void run()
							{
								mStateManager.getBundle().clear();
								mBlurService.loadBitmapFromUri(uri, BlurService.LOAD_FROM_GALLERY);
							}
						});

					}
				}
				else
				{
					mFlow.goUp();
				}

			}
			else
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	@Override
	public void go(Backstack backstack, Flow.Direction direction, final Flow.Callback callback)
	{
		// Hides the keyboard and drops focus before the focused view is replaced.
		View focused_view = this.getCurrentFocus();
		if(focused_view != null)
		{
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused_view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			focused_view.clearFocus();
		}

		final Object screen = backstack.current().getScreen();

		// Each new image loads behind the Loading screen; the last save, kept for Share, was of
		// another image.
		if(screen instanceof App.Loading)
		{
			mLastSave = null;
		}

		// Reports each shown screen to analytics under its class's simple name, for example
		// "Home".
		mTracker.setScreenName(screen.getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The screen's view is built first. Up-button state, title and menu are updated only after
		// the container has shown it.
		mContainerView.displayView(getView(screen), new Runnable()
		{
			@Override
			public void run()
			{
				// The flow takes the new backstack here, before the title and menu read it.
				callback.onComplete();
				ActionBar actionBar = getSupportActionBar();
				// Only screens that implement HasParent get an Up button.
				boolean up_button = screen instanceof HasParent;
				actionBar.setDisplayHomeAsUpEnabled(up_button);
				actionBar.setHomeButtonEnabled(up_button);
				updateTitle();
				supportInvalidateOptionsMenu();
			}
		});
	}

	// utility functions
	private View getView(Object screen)
	{
		// Each screen gets a child graph of the activity graph, passed through a ScopedContext, so
		// the view built for that screen can be injected from it.
		ObjectGraph objectGraph = mObjectGraph.plus(screen);
		ScopedContext scopedContext = new ScopedContext(this, objectGraph);
		return Layouts.createView(scopedContext, screen);
	}

	@Subscribe
	public void onCameraButtonTouchedEvent(CameraButtonTouchedEvent event)
	{
		// Returning from the camera makes the next onResume recheck permission and start the
		// gallery again.
		mOnResumeReinitGallery = true;

		File path = new File(mFileManager.getDefaultFolder());
		if(!path.exists())
		{
			// A failed mkdirs is only logged; the existence check below decides whether the camera
			// can be used.
			if(!path.mkdirs())
			{
				Log.d(BlurApplication.TAG, "Could not mkdirs path, the following code may fail.: " + path.getAbsolutePath());
			}
		}
		File file = new File(path, CAMERA_JPEG);
		file.deleteOnExit();
		try
		{
			// The empty file must exist before FileProvider can make a content Uri for it.
			file.createNewFile();
		}
		catch(IOException e)
		{
			Log.d(BlurApplication.TAG, "Caught exception: " + e.getMessage());
		}

		// If the file could not be made, the user is told and taken back up instead of starting
		// the camera.
		if(!file.exists())
		{
			Toast.makeText(this, R.string.could_not_use_camera, Toast.LENGTH_SHORT).show();
			mFlow.goUp();
		}
		else
		{
			// The authority must match the FileProvider that the app declares.
			Uri uri = FileProvider.getUriForFile(this, "com.dratetia.pixelot.provider", file);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The write grant applies to URIs in the intent's data and ClipData, so attaching the
			// output Uri as ClipData lets the camera app write to it.
			cameraIntent.setClipData(ClipData.newUri(getContentResolver(), "photo", uri));
			startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
		}

	}

	@Subscribe
	public void onGalleryButtonTouchedEvent(GalleryButtonTouchedEvent event)
	{
		mOnResumeReinitGallery = true;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The picked image comes back in onActivityResult under REQUEST_CODE_GALLERY.
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Subscribe
	public void onRetryPermissionTouchedEvent(RetryPermissionTouchedEvent event)
	{
		// Opens this app's system settings so the user can grant storage. The flag makes onResume
		// check permission again when the user comes back.
		mOnResumeReinitGallery = true;

		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + getPackageName()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(i);
	}

	@Subscribe
	public void onVersionChangeEvent(VersionChangeEvent event)
	{
		updateTitle();
		// Both the title and the upgrade item can depend on the version.
		supportInvalidateOptionsMenu();
	}

	@Subscribe
	public void onWorkStatusChangeEvent(WorkStatusChangeEvent event)
	{
		mWorking = event.isRunning();

		if(mWorking)
		{
			// One dialog is made per run of work and reused by later start events until the work
			// ends.
			if(mProgressDialog == null)
			{
				mProgressDialog = ProgressDialog.show(this,
						null,
						getResources().getString(R.string.processing),
						!event.isDeterminate());
			}
			mProgressDialog.setProgress(0);
			mProgressDialog.setIndeterminate(!event.isDeterminate());
			// Not cancelable, so the user cannot dismiss it while work is running.
			mProgressDialog.setCancelable(false);
		}
		else
		{
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Rebuilds the menu so the items disabled while working are enabled again.
			supportInvalidateOptionsMenu();
		}
	}

	@Subscribe
	public void onLayerChangedByUserEvent(LayerChangedByUserEvent event)
	{
		supportInvalidateOptionsMenu();
	}

	@Subscribe
	public void onSaveCompleteEvent(SaveCompleteEvent event)
	{
		// The event's Uri is stored whether or not the save succeeded. Sharing starts only when
		// the save was for sharing and succeeded.
		mLastSave = event.getUri();

		// SaveController shows the "Image saved" toast.
		if(event.isForShare() && event.isSuccess())
		{
			startShareIntent(event.getUri());
		}
	}

	@Subscribe
	public void onErrorEvent(ErrorEvent event)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(event.getStringTitleId());
		dialog.setMessage(event.getErrorString());
		dialog.setNeutralButton(android.R.string.ok, null);
		dialog.create().show();

		// A fatal error leaves the current screen through goUp, unless the current screen is
		// already Home.
		if(event.isFatal() && !(mFlow.getBackstack().current().getScreen() instanceof App.Home))
		{
			mFlow.goUp();
		}
	}

	@dagger.Module(
			addsTo = BlurApplication.DIModule.class,
			injects = MainActivity.class,
			library = true
	)
	class DIModule
	{
		@Provides
		@Singleton
		IabHelperManager provideIabHelper()
		{
			return new IabHelperManagerImpl((BlurApplication) getApplication());
		}

		@Provides
		@App
		Flow provideFlow()
		{
			// Not a singleton, so each injection reads mFlow at the moment it runs; onCreate
			// injects before mFlow is assigned the new Flow.
			return mFlow;
		}

		@Provides
		MainActivity provideMainActivity()
		{
			return MainActivity.this;
		}
	}

	private Backstack getInitialBackstack(Bundle savedInstanceState)
	{
		// A handled intent takes priority over saved state: the app opens on Loading while the
		// image loads. Otherwise the saved backstack is restored, or Home is shown on a first
		// launch.
		if(!handleIntent(getIntent()))
		{
			if(savedInstanceState != null)
			{
				return Backstack.from(savedInstanceState.getParcelable(BUNDLE_BACKSTACK), mParcer);
			}
			else
			{
				return Backstack.single(new App.Home());
			}
		}
		else
		{
			return Backstack.single(new App.Loading());
		}
	}

	private void startShareIntent(Uri uri)
	{
		Intent picShareIntent = new Intent(Intent.ACTION_SEND);
		picShareIntent.setType("image/jpeg");
		picShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The chooser's result returns under AFTER_SHARE and, unless claimed by the IAB helper,
		// goes to super.onActivityResult.
		startActivityForResult(Intent.createChooser(picShareIntent, getResources().getString(R.string.share_menu)), AFTER_SHARE);
	}

	private void updateTitle()
	{
		Object screen = mFlow.getBackstack().current().getScreen();
		// Screens that implement App.ScreenTitle supply their own title; every other screen shows
		// the app name.
		if(screen instanceof App.ScreenTitle)
		{
			App.ScreenTitle titleProvider = (App.ScreenTitle) screen;
			mToolbar.setTitle(titleProvider.getScreenTitle(getResources()));
		}
		else
		{
			mToolbar.setTitle(R.string.app_name);
		}
	}
}
