/*
 * Registers the About screen's pieces with Dagger 1. It lists AboutView for member injection,
 * creates the App.About module, and contributes one singleton binding that builds a
 * LicenseManager. During linking, attach resolves the MainActivity and Bus bindings and
 * getDependencies reports them. get then calls the module's provider method with their current
 * values.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.managers.LicenseManager;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class App$About$$ModuleAdapter extends ModuleAdapter<App.About> {
  /**
   * Keys with the members/ prefix ask for field injection into AboutView rather than for a
   * provided instance.
   */
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.views.AboutView" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public App$About$$ModuleAdapter() {
    // The flags, in order, mean: not an overriding module, a complete graph, and not a library
    // module.
    super(App.About.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public App.About newModule() {
    return new App.About();
  }

  @Override public void getBindings(BindingsGroup map, App.About module) {
    map.contributeProvidesBinding("com.dratetia.pixelot.managers.LicenseManager", new ProvideLicenseManagerProvidesAdapter(module));
  }

  public static final class ProvideLicenseManagerProvidesAdapter extends ProvidesBinding<LicenseManager> implements Provider<LicenseManager> {
    private Binding<MainActivity> activity;
    private Binding<Bus> bus;
    private final App.About module;

    public ProvideLicenseManagerProvidesAdapter(App.About module) {
      // The true argument marks the binding as a singleton, so LicenseManager is built once per
      // graph and then reused.
      super("com.dratetia.pixelot.managers.LicenseManager", true, "com.dratetia.pixelot.App.About", "provideLicenseManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      activity = (Binding<MainActivity>) linker.requestBinding("com.dratetia.pixelot.MainActivity", App.About.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", App.About.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(activity);
      getBindings.add(bus);
    }

    @Override
    public LicenseManager get() {
      // get depends on attach having run first, because it dereferences both binding fields.
      return module.provideLicenseManager(activity.get(), bus.get());
    }
  }
}
