/*
 * Dagger members-injection binding for IabHelperManagerImpl, which has three dependencies: Bus,
 * VersionManager and Tracker. attach requests each from the Linker by its fully qualified key.
 * getDependencies lists all three as member dependencies. injectMembers copies the resolved
 * instances into the package-visible fields. attach must run before injectMembers.
 */
package com.dratetia.pixelot.managers;

import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class IabHelperManagerImpl$$InjectAdapter extends Binding<IabHelperManagerImpl> implements MembersInjector<IabHelperManagerImpl> {
  private Binding<Bus> mBus;
  private Binding<VersionManager> mVersionManager;
  private Binding<Tracker> mTracker;

  public IabHelperManagerImpl$$InjectAdapter() {
    // Only a members key is given, with no provide key, so this binding fills fields on an
    // existing instance rather than constructing one.
    super(null, "members/com.dratetia.pixelot.managers.IabHelperManagerImpl", false, IabHelperManagerImpl.class);
  }

  @Override public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", IabHelperManagerImpl.class, getClass().getClassLoader());
    mVersionManager = (Binding<VersionManager>) linker.requestBinding("com.dratetia.pixelot.managers.VersionManager", IabHelperManagerImpl.class, getClass().getClassLoader());
    mTracker = (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker", IabHelperManagerImpl.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mVersionManager);
    injectMembersBindings.add(mTracker);
  }

  @Override public void injectMembers(IabHelperManagerImpl object) {
    object.mBus = mBus.get();
    object.mVersionManager = mVersionManager.get();
    object.mTracker = mTracker.get();
  }
}
