/*
 * Supplies a MainActivity to the dependency graph and fills its eleven injected fields. The order
 * of calls is fixed: attach first asks the Linker for a binding for each field's key, then
 * getDependencies reports those bindings to the graph, and only then can get or injectMembers read
 * a value from each binding. Every binding here goes into the members-injection set, because
 * building the activity needs nothing beyond its no-argument constructor.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.GalleryManager;
import com.dratetia.pixelot.managers.IabHelperManager;
import com.dratetia.pixelot.managers.StateManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;
import flow.Parcer;

import java.util.Set;

import javax.inject.Provider;

public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<Flow> mFlow;
  private Binding<Bus> mBus;
  private Binding<VersionManager> mVersionManager;
  private Binding<IabHelperManager> mIabHelperManager;
  private Binding<Parcer<Object>> mParcer;
  private Binding<BlurService> mBlurService;
  private Binding<FileManager> mFileManager;
  private Binding<StateManager> mStateManager;
  private Binding<BrushManager> mBrushManager;
  private Binding<GalleryManager> mGalleryManager;
  private Binding<Tracker> mTracker;

  /**
   * The provide key is the class name and the members key carries the "members/" prefix. The false
   * flag makes this binding non-singleton, and MainActivity.class is recorded as the class that
   * needs it.
   */
  public MainActivity$$InjectAdapter() {
    super("com.dratetia.pixelot.MainActivity", "members/com.dratetia.pixelot.MainActivity", false, MainActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must match the key a module contributes; for example "flow.Flow" is met by the
    // activity module's Flow provider. The Linker resolves these requests later, so the fields
    // stay unusable until linking is done.
    mFlow = (Binding<Flow>) linker.requestBinding("flow.Flow", MainActivity.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MainActivity.class, getClass().getClassLoader());
    mVersionManager = (Binding<VersionManager>) linker.requestBinding("com.dratetia.pixelot.managers.VersionManager", MainActivity.class, getClass().getClassLoader());
    mIabHelperManager = (Binding<IabHelperManager>) linker.requestBinding("com.dratetia.pixelot.managers.IabHelperManager", MainActivity.class, getClass().getClassLoader());
    mParcer = (Binding<Parcer<Object>>) linker.requestBinding("flow.Parcer<java.lang.Object>", MainActivity.class, getClass().getClassLoader());
    mBlurService = (Binding<BlurService>) linker.requestBinding("com.dratetia.pixelot.BlurService", MainActivity.class, getClass().getClassLoader());
    mFileManager = (Binding<FileManager>) linker.requestBinding("com.dratetia.pixelot.managers.FileManager", MainActivity.class, getClass().getClassLoader());
    mStateManager = (Binding<StateManager>) linker.requestBinding("com.dratetia.pixelot.managers.StateManager", MainActivity.class, getClass().getClassLoader());
    mBrushManager = (Binding<BrushManager>) linker.requestBinding("com.dratetia.pixelot.managers.BrushManager", MainActivity.class, getClass().getClassLoader());
    mGalleryManager = (Binding<GalleryManager>) linker.requestBinding("com.dratetia.pixelot.managers.GalleryManager", MainActivity.class, getClass().getClassLoader());
    mTracker = (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker", MainActivity.class, getClass().getClassLoader());
  }

  /**
   * getBindings is left empty because the constructor takes no arguments. Every field binding
   * counts as a members dependency, so the graph can check that all eleven exist.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFlow);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mVersionManager);
    injectMembersBindings.add(mIabHelperManager);
    injectMembersBindings.add(mParcer);
    injectMembersBindings.add(mBlurService);
    injectMembersBindings.add(mFileManager);
    injectMembersBindings.add(mStateManager);
    injectMembersBindings.add(mBrushManager);
    injectMembersBindings.add(mGalleryManager);
    injectMembersBindings.add(mTracker);
  }

  @Override
  public MainActivity get() {
    // Builds the object first and then fills its fields, so a caller of get receives a fully
    // injected activity.
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainActivity object) {
    // Each get() goes through its own binding, so scoping, such as a singleton, follows each key's
    // own provider.
    object.mFlow = mFlow.get();
    object.mBus = mBus.get();
    object.mVersionManager = mVersionManager.get();
    object.mIabHelperManager = mIabHelperManager.get();
    object.mParcer = mParcer.get();
    object.mBlurService = mBlurService.get();
    object.mFileManager = mFileManager.get();
    object.mStateManager = mStateManager.get();
    object.mBrushManager = mBrushManager.get();
    object.mGalleryManager = mGalleryManager.get();
    object.mTracker = mTracker.get();
  }
}
