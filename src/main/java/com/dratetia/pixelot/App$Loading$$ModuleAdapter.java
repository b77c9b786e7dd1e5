/*
 * Declares the Loading screen's Dagger 1 module, which has no bindings. It only marks LoadingView
 * for member injection and creates an App.Loading on request.
 */
package com.dratetia.pixelot;

import dagger.internal.ModuleAdapter;

public final class App$Loading$$ModuleAdapter extends ModuleAdapter<App.Loading> {
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.views.LoadingView" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public App$Loading$$ModuleAdapter() {
    super(App.Loading.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public App.Loading newModule() {
    return new App.Loading();
  }
}
