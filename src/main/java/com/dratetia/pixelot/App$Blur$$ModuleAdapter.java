/*
 * Declares the Blur screen's Dagger 1 module, which has no bindings of its own. It only names
 * BlurView, ModeGroup and BlurImageView as targets for member injection, and newModule creates a
 * fresh App.Blur.
 */
package com.dratetia.pixelot;

import dagger.internal.ModuleAdapter;

public final class App$Blur$$ModuleAdapter extends ModuleAdapter<App.Blur> {
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.views.BlurView", "members/com.dratetia.pixelot.views.ModeGroup", "members/com.dratetia.pixelot.views.BlurImageView" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public App$Blur$$ModuleAdapter() {
    super(App.Blur.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public App.Blur newModule() {
    return new App.Blur();
  }
}
