/*
 * Adds the Save screen's Dagger 1 bindings. SaveView and SaveController get member injection, and
 * a Boolean qualified by the name forShare is read from the App.Save instance passed to
 * getBindings.
 */
package com.dratetia.pixelot;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class App$Save$$ModuleAdapter extends ModuleAdapter<App.Save> {
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.views.SaveView", "members/com.dratetia.pixelot.controller.SaveController" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public App$Save$$ModuleAdapter() {
    super(App.Save.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public void getBindings(BindingsGroup map, App.Save module) {
    // The key puts the @Named qualifier ahead of the type, so only Boolean injection points
    // annotated @Named("forShare") match it.
    map.contributeProvidesBinding("@javax.inject.Named(value=forShare)/java.lang.Boolean", new ProvideForShareProvidesAdapter(module));
  }

  public static final class ProvideForShareProvidesAdapter extends ProvidesBinding<Boolean> implements Provider<Boolean> {
    private final App.Save module;

    public ProvideForShareProvidesAdapter(App.Save module) {
      // false means not a singleton, so each request calls the module again, which still returns
      // its final field.
      super("@javax.inject.Named(value=forShare)/java.lang.Boolean", false, "com.dratetia.pixelot.App.Save", "provideForShare");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Boolean get() {
      return module.provideForShare();
    }
  }
}
