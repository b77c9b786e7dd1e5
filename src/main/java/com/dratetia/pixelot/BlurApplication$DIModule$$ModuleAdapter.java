/*
 * Hands Dagger the bindings of BlurApplication.DIModule. The constructor declares which classes
 * the module may inject and how it is flagged, and getBindings files one provider per @Provides
 * method under that type's key. Each nested adapter keeps the module instance and forwards get to
 * the matching provide method, so they all share that one module and, through it, the application
 * it holds. Dagger calls getBindings while the graph is built, and the providers run later, when a
 * binding is asked for.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.GalleryManager;
import com.dratetia.pixelot.managers.StateManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import flow.Parcer;

import javax.inject.Provider;

/**
 * Registers the application-wide singletons of BlurApplication.DIModule. Every provider reads only
 * the module's application, so none of them requests another binding.
 */
public final class BlurApplication$DIModule$$ModuleAdapter extends ModuleAdapter<BlurApplication.DIModule> {
  /**
   * Keys prefixed with members/ name the classes whose fields this graph may inject. Each string
   * must match the class's full name exactly, or Dagger refuses to inject that class. They mirror
   * the injects list on DIModule.
   */
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.BlurService", "members/com.dratetia.pixelot.managers.BrushManager", "members/com.dratetia.pixelot.managers.FileManager", "members/com.dratetia.pixelot.managers.VersionManagerImpl", "members/com.dratetia.pixelot.managers.IabHelperManagerImpl", "members/com.dratetia.pixelot.task.LoadImageFromUri", };
  /**
   * Both arrays are empty: the module injects no static fields and includes no other module, so
   * every binding it contributes comes from getBindings.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public BlurApplication$DIModule$$ModuleAdapter() {
    // After the arrays come overrides false, complete true and library true. The module replaces
    // no other binding, claims to satisfy all of its own dependencies, and may have bindings that
    // nothing uses without failing the graph check.
    super(BlurApplication.DIModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, BlurApplication.DIModule module) {
    // Each key is the provided type's full name, the string a request for that type is looked up
    // by. A misspelt key leaves the type unresolved rather than failing here.
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.BitmapHolder", new ProvideBitmapHolderProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.managers.BrushManager", new ProvideBrushManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.BlurService", new ProvideBlurServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.managers.FileManager", new ProvideFileManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.managers.StateManager", new ProvideStateManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.managers.GalleryManager", new ProvideGalleryManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.managers.VersionManager", new ProvideVersionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.android.gms.analytics.Tracker", new ProvideTrackerProvidesAdapter(module));
    // The key spells out the type argument, so only a request for Parcer<Object> matches it.
    map.contributeProvidesBinding("flow.Parcer<java.lang.Object>", new ProvideParcerProvidesAdapter(module));
  }

  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> implements Provider<Bus> {
    private final BlurApplication.DIModule module;

    public ProvideBusProvidesAdapter(BlurApplication.DIModule module) {
      super("com.squareup.otto.Bus", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideBus");
      this.module = module;
      // Marks the binding as coming from a library module, matching library = true, so it is not
      // reported when nothing injects it.
      setLibrary(true);
    }

    /**
     * get calls the module every time it runs. Keeping one instance is left to the singleton
     * handling the graph applies through the flag in the constructor.
     */
    @Override
    public Bus get() {
      return module.provideBus();
    }
  }

  /**
   * Singleton, so every class that injects BitmapHolder from this graph shares one holder.
   */
  public static final class ProvideBitmapHolderProvidesAdapter extends ProvidesBinding<BitmapHolder> implements Provider<BitmapHolder> {
    private final BlurApplication.DIModule module;

    public ProvideBitmapHolderProvidesAdapter(BlurApplication.DIModule module) {
      super("com.dratetia.pixelot.BitmapHolder", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideBitmapHolder");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BitmapHolder get() {
      return module.provideBitmapHolder();
    }
  }

  /**
   * The module builds the BrushManager with the application it was given.
   */
  public static final class ProvideBrushManagerProvidesAdapter extends ProvidesBinding<BrushManager> implements Provider<BrushManager> {
    private final BlurApplication.DIModule module;

    public ProvideBrushManagerProvidesAdapter(BlurApplication.DIModule module) {
      super("com.dratetia.pixelot.managers.BrushManager", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideBrushManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BrushManager get() {
      return module.provideBrushManager();
    }
  }

  /**
   * The module builds the BlurService with the application it was given.
   */
  public static final class ProvideBlurServiceProvidesAdapter extends ProvidesBinding<BlurService> implements Provider<BlurService> {
    private final BlurApplication.DIModule module;

    public ProvideBlurServiceProvidesAdapter(BlurApplication.DIModule module) {
      super("com.dratetia.pixelot.BlurService", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideBlurService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BlurService get() {
      return module.provideBlurService();
    }
  }

  public static final class ProvideFileManagerProvidesAdapter extends ProvidesBinding<FileManager> implements Provider<FileManager> {
    private final BlurApplication.DIModule module;

    public ProvideFileManagerProvidesAdapter(BlurApplication.DIModule module) {
      super("com.dratetia.pixelot.managers.FileManager", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideFileManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FileManager get() {
      return module.provideFileManager();
    }
  }

  public static final class ProvideStateManagerProvidesAdapter extends ProvidesBinding<StateManager> implements Provider<StateManager> {
    private final BlurApplication.DIModule module;

    public ProvideStateManagerProvidesAdapter(BlurApplication.DIModule module) {
      super("com.dratetia.pixelot.managers.StateManager", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideStateManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public StateManager get() {
      return module.provideStateManager();
    }
  }

  public static final class ProvideGalleryManagerProvidesAdapter extends ProvidesBinding<GalleryManager> implements Provider<GalleryManager> {
    private final BlurApplication.DIModule module;

    public ProvideGalleryManagerProvidesAdapter(BlurApplication.DIModule module) {
      super("com.dratetia.pixelot.managers.GalleryManager", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideGalleryManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public GalleryManager get() {
      return module.provideGalleryManager();
    }
  }

  /**
   * The key is the VersionManager interface, but the instance is the VersionManagerImpl on which
   * the module has already called initAsync.
   */
  public static final class ProvideVersionManagerProvidesAdapter extends ProvidesBinding<VersionManager> implements Provider<VersionManager> {
    private final BlurApplication.DIModule module;

    public ProvideVersionManagerProvidesAdapter(BlurApplication.DIModule module) {
      super("com.dratetia.pixelot.managers.VersionManager", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideVersionManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public VersionManager get() {
      return module.provideVersionManager();
    }
  }

  /**
   * The Tracker comes from GoogleAnalytics for the module's application.
   */
  public static final class ProvideTrackerProvidesAdapter extends ProvidesBinding<Tracker> implements Provider<Tracker> {
    private final BlurApplication.DIModule module;

    public ProvideTrackerProvidesAdapter(BlurApplication.DIModule module) {
      super("com.google.android.gms.analytics.Tracker", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Tracker get() {
      return module.provideTracker();
    }
  }

  /**
   * Provides a GsonParcer, which stores an object as its class name plus its Gson JSON.
   */
  public static final class ProvideParcerProvidesAdapter extends ProvidesBinding<Parcer<Object>> implements Provider<Parcer<Object>> {
    private final BlurApplication.DIModule module;

    public ProvideParcerProvidesAdapter(BlurApplication.DIModule module) {
      super("flow.Parcer<java.lang.Object>", true, "com.dratetia.pixelot.BlurApplication.DIModule", "provideParcer");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Parcer<Object> get() {
      return module.provideParcer();
    }
  }
}
