/*
 * Supplies the Home screen's Dagger 1 module. newModule creates an App.Home, getBindings registers
 * a singleton HomeController provider, and HomeView and HomeController are listed for member
 * injection. The provider resolves the MainActivity and GalleryManager bindings in attach and
 * exposes them through getDependencies. get passes their values to provideHomeController.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.controller.HomeController;
import com.dratetia.pixelot.managers.GalleryManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class App$Home$$ModuleAdapter extends ModuleAdapter<App.Home> {
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.views.HomeView", "members/com.dratetia.pixelot.controller.HomeController" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public App$Home$$ModuleAdapter() {
    super(App.Home.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public App.Home newModule() {
    return new App.Home();
  }

  @Override public void getBindings(BindingsGroup map, App.Home module) {
    // The key is the class name alone, so this binding serves every HomeController request in this
    // graph.
    map.contributeProvidesBinding("com.dratetia.pixelot.controller.HomeController", new ProvideHomeControllerProvidesAdapter(module));
  }

  public static final class ProvideHomeControllerProvidesAdapter extends ProvidesBinding<HomeController> implements Provider<HomeController> {
    private Binding<MainActivity> activity;
    private Binding<GalleryManager> galleryManager;
    private final App.Home module;

    public ProvideHomeControllerProvidesAdapter(App.Home module) {
      // The arguments are the provided key, the singleton flag, the owning module's name and the
      // method name; true means the controller is created once and reused.
      super("com.dratetia.pixelot.controller.HomeController", true, "com.dratetia.pixelot.App.Home", "provideHomeController");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      activity = (Binding<MainActivity>) linker.requestBinding("com.dratetia.pixelot.MainActivity", App.Home.class, getClass().getClassLoader());
      galleryManager = (Binding<GalleryManager>) linker.requestBinding("com.dratetia.pixelot.managers.GalleryManager", App.Home.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(activity);
      getBindings.add(galleryManager);
    }

    @Override
    public HomeController get() {
      // If attach has not run, both binding fields are still null and this call fails.
      return module.provideHomeController(activity.get(), galleryManager.get());
    }
  }
}
