/*
 * Wires the ChooseFolder screen into Dagger 1. It contributes two singleton bindings: a
 * ChooseFolderController built from MainActivity, and the module's own OnBackPressedHelper. It
 * also marks ChooseFolderView and ChooseFolderController for member injection. getBindings
 * receives an existing App.ChooseFolder, which matters because that module carries constructor
 * state, and the helper it returns is the same one the screen consults on back press.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.controller.ChooseFolderController;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class App$ChooseFolder$$ModuleAdapter extends ModuleAdapter<App.ChooseFolder> {
  private static final String[] INJECTS = { "members/com.dratetia.pixelot.views.ChooseFolderView", "members/com.dratetia.pixelot.controller.ChooseFolderController" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public App$ChooseFolder$$ModuleAdapter() {
    super(App.ChooseFolder.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public void getBindings(BindingsGroup map, App.ChooseFolder module) {
    map.contributeProvidesBinding("com.dratetia.pixelot.controller.ChooseFolderController", new ProvideChooseFolderControllerProvidesAdapter(module));
    // Both keys are plain class names with no qualifier, so any injection point of these types in
    // this graph receives these bindings.
    map.contributeProvidesBinding("com.dratetia.pixelot.OnBackPressedHelper", new ProvideOnBackPressedHelperProvidesAdapter(module));
  }

  /**
   * Needs no attach or getDependencies, because the provider method takes no arguments.
   */
  public static final class ProvideOnBackPressedHelperProvidesAdapter extends ProvidesBinding<OnBackPressedHelper> implements Provider<OnBackPressedHelper> {
    private final App.ChooseFolder module;

    public ProvideOnBackPressedHelperProvidesAdapter(App.ChooseFolder module) {
      super("com.dratetia.pixelot.OnBackPressedHelper", true, "com.dratetia.pixelot.App.ChooseFolder", "provideOnBackPressedHelper");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public OnBackPressedHelper get() {
      return module.provideOnBackPressedHelper();
    }
  }

  public static final class ProvideChooseFolderControllerProvidesAdapter extends ProvidesBinding<ChooseFolderController> implements Provider<ChooseFolderController> {
    private Binding<MainActivity> activity;
    private final App.ChooseFolder module;

    public ProvideChooseFolderControllerProvidesAdapter(App.ChooseFolder module) {
      super("com.dratetia.pixelot.controller.ChooseFolderController", true, "com.dratetia.pixelot.App.ChooseFolder", "provideChooseFolderController");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // attach must run before get, since get dereferences this field.
      activity = (Binding<MainActivity>) linker.requestBinding("com.dratetia.pixelot.MainActivity", App.ChooseFolder.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the binding here lets the graph check and link it together with this one.
      getBindings.add(activity);
    }

    @Override
    public ChooseFolderController get() {
      // Each call returns the controller built from the linked MainActivity, and the singleton
      // flag means it is built only once.
      return module.provideChooseFolderController(activity.get());
    }
  }
}
