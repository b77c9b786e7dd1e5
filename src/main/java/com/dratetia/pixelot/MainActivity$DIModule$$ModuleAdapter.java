/*
 * Registers the three providers of the activity's DIModule with the graph under their keys: the
 * IAB helper, the activity itself and its Flow. getBindings wraps the module instance in one
 * adapter per provider method, and each adapter's get() calls that method on the module it holds.
 * The INJECTS entry tells the graph that this module exists to inject MainActivity's members.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.managers.IabHelperManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import flow.Flow;

import javax.inject.Provider;

public final class MainActivity$DIModule$$ModuleAdapter extends ModuleAdapter<MainActivity.DIModule> {
  /**
   * Uses the members key form, which is the same key that the activity's inject adapter declares.
   */
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.MainActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public MainActivity$DIModule$$ModuleAdapter() {
    super(MainActivity.DIModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, MainActivity.DIModule module) {
    // Each string must equal the key that consumers request, such as "flow.Flow" in the activity's
    // attach step, or the request finds no match.
    map.contributeProvidesBinding("flow.Flow", new ProvideFlowProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.MainActivity", new ProvideMainActivityProvidesAdapter(module));
    map.contributeProvidesBinding("com.dratetia.pixelot.managers.IabHelperManager", new ProvideIabHelperProvidesAdapter(module));
  }

  public static final class ProvideIabHelperProvidesAdapter extends ProvidesBinding<IabHelperManager> implements Provider<IabHelperManager> {
    private final MainActivity.DIModule module;

    public ProvideIabHelperProvidesAdapter(MainActivity.DIModule module) {
      // The true flag makes this binding a singleton, to match @Singleton on provideIabHelper, so
      // one helper is shared within the graph that holds this module.
      super("com.dratetia.pixelot.managers.IabHelperManager", true, "com.dratetia.pixelot.MainActivity.DIModule", "provideIabHelper");
      this.module = module;
      // Library bindings are exempt from the check that reports bindings nobody uses.
      setLibrary(true);
    }

    @Override
    public IabHelperManager get() {
      return module.provideIabHelper();
    }
  }

  public static final class ProvideMainActivityProvidesAdapter extends ProvidesBinding<MainActivity> implements Provider<MainActivity> {
    private final MainActivity.DIModule module;

    public ProvideMainActivityProvidesAdapter(MainActivity.DIModule module) {
      super("com.dratetia.pixelot.MainActivity", false, "com.dratetia.pixelot.MainActivity.DIModule", "provideMainActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainActivity get() {
      return module.provideMainActivity();
    }
  }

  public static final class ProvideFlowProvidesAdapter extends ProvidesBinding<Flow> implements Provider<Flow> {
    private final MainActivity.DIModule module;

    public ProvideFlowProvidesAdapter(MainActivity.DIModule module) {
      // Not a singleton, so each get() calls provideFlow again and returns whatever the activity's
      // mFlow field holds at that moment.
      super("flow.Flow", false, "com.dratetia.pixelot.MainActivity.DIModule", "provideFlow");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Flow get() {
      return module.provideFlow();
    }
  }
}
