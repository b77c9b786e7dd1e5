package com.dratetia.pixelot;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;

import com.dratetia.pixelot.events.ToolSelectedEventProducer;
import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.GalleryManager;
import com.dratetia.pixelot.managers.IabHelperManagerImpl;
import com.dratetia.pixelot.managers.StateManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.dratetia.pixelot.managers.VersionManagerImpl;
import com.dratetia.pixelot.task.LoadImageFromUri;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

import dagger.ObjectGraph;
import dagger.Provides;

import flow.Parcer;

import javax.inject.Singleton;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Holds the application object graph, which MainActivity and every screen graph add to.
 */
@ReportsCrashes()
public class BlurApplication extends Application implements Injector
{
	public static final String TAG = "Pixelot";
	public static final String PREF_BLUR_TYPE = "PREF_BLUR_TYPE";
	public static final String SKU_PREMIUM = "premium";

	private ObjectGraph mObjectGraph;

	@Override
	public void onCreate()
	{
		super.onCreate();
		ACRA.init(this);
		mObjectGraph = ObjectGraph.create(new DIModule(this));
	}

	public ObjectGraph getObjectGraph()
	{
		return mObjectGraph;
	}

	@Override
	public <T> T get(Class<? extends T> clazz)
	{
		return mObjectGraph.get(clazz);
	}

	@Override
	public <T> void inject(T obj)
	{
		mObjectGraph.inject(obj);
	}

	/**
	 * The application-wide singletons. Each manager injects itself from this graph in its
	 * constructor, so every one of them is listed in injects.
	 */
	@dagger.Module(
			injects = {
					BlurService.class, BrushManager.class, FileManager.class, VersionManagerImpl.class,
					IabHelperManagerImpl.class, LoadImageFromUri.class
			},
			library = true
	)
	public static class DIModule
	{
		private final BlurApplication mApplication;

		public DIModule(BlurApplication application)
		{
			mApplication = application;
		}

		@Provides
		@Singleton
		Bus provideBus()
		{
			Bus bus = new Bus();
			// Keeps the last tool, so a screen that registers late still learns it.
			bus.register(new ToolSelectedEventProducer());
			return bus;
		}

		@Provides
		@Singleton
		BitmapHolder provideBitmapHolder()
		{
			return new BitmapHolder();
		}

		@Provides
		@Singleton
		BrushManager provideBrushManager()
		{
			return new BrushManager(mApplication);
		}

		@Provides
		@Singleton
		BlurService provideBlurService()
		{
			return new BlurService(mApplication);
		}

		@Provides
		@Singleton
		FileManager provideFileManager()
		{
			return new FileManager(mApplication);
		}

		@Provides
		@Singleton
		StateManager provideStateManager()
		{
			return new StateManager();
		}

		@Provides
		@Singleton
		GalleryManager provideGalleryManager()
		{
			return new GalleryManager(mApplication);
		}

		@Provides
		@Singleton
		VersionManager provideVersionManager()
		{
			VersionManager versionManager = new VersionManagerImpl(mApplication);
			// Reads the cached version, so the billing check knows whether to ask.
			versionManager.initAsync();
			return versionManager;
		}

		@Provides
		@Singleton
		Tracker provideTracker()
		{
			// No real tracking id is known: a placeholder, as IabHelperManagerImpl has for its key.
			return GoogleAnalytics.getInstance(mApplication).newTracker("UA-00000000-0");
		}

		@Provides
		@Singleton
		Parcer<Object> provideParcer()
		{
			return new GsonParcer();
		}
	}

	/**
	 * Writes a screen as its class name and its Gson JSON, and reads it back.
	 */
	static class GsonParcer implements Parcer<Object>
	{
		private static final String KEY_CLASS = "class";
		private static final String KEY_JSON = "json";
		private final Gson mGson = new Gson();

		@Override
		public Parcelable wrap(Object instance)
		{
			Bundle bundle = new Bundle();
			bundle.putString(KEY_CLASS, instance.getClass().getName());
			bundle.putString(KEY_JSON, mGson.toJson(instance));
			return bundle;
		}

		@Override
		public Object unwrap(Parcelable parcelable)
		{
			Bundle bundle = (Bundle) parcelable;
			try
			{
				return mGson.fromJson(bundle.getString(KEY_JSON), Class.forName(bundle.getString(KEY_CLASS)));
			}
			catch(ClassNotFoundException e)
			{
				throw new IllegalArgumentException(e);
			}
		}
	}
}
