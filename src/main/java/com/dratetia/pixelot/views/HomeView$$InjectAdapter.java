/*
 * Fills HomeView's injected fields from the dependency graph. attach resolves bindings by key for
 * the event bus, the home controller and the main activity. getDependencies reports them as
 * members-injection needs so they are linked, and injectMembers copies each binding's current
 * value into the view. attach must run before injectMembers, since the binding fields stay null
 * until then.
 */
package com.dratetia.pixelot.views;

import com.dratetia.pixelot.MainActivity;
import com.dratetia.pixelot.controller.HomeController;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection Adapter for {@link HomeView}.
 */
public final class HomeView$$InjectAdapter extends Binding<HomeView> implements MembersInjector<HomeView> {
  private Binding<Bus> mBus;
  private Binding<HomeController> mController;
  private Binding<MainActivity> mMainActivity;

  public HomeView$$InjectAdapter() {
    // With no provide key this binding only fills an existing HomeView and never constructs one.
    // It is not a singleton.
    super(null, "members/com.dratetia.pixelot.views.HomeView", NOT_SINGLETON, HomeView.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", HomeView.class,
        getClass().getClassLoader());
    mController = (Binding<HomeController>) linker.requestBinding(
        "com.dratetia.pixelot.controller.HomeController", HomeView.class,
        getClass().getClassLoader());
    mMainActivity = (Binding<MainActivity>) linker.requestBinding(
        "com.dratetia.pixelot.MainActivity", HomeView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mController);
    injectMembersBindings.add(mMainActivity);
  }

  @Override
  public void injectMembers(HomeView object) {
    object.mBus = mBus.get();
    object.mController = mController.get();
    object.mMainActivity = mMainActivity.get();
  }
}
