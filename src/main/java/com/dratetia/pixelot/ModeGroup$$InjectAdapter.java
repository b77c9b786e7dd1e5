/*
 * Lets Dagger fill the three injected fields of a ModeGroup. attach must run first: it asks the
 * Linker for the Flow, VersionManager and Bus bindings by key, getDependencies reports them as
 * members-injection dependencies, and injectMembers copies each binding's current value into the
 * view's package-visible fields.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.managers.VersionManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

public final class ModeGroup$$InjectAdapter extends Binding<ModeGroup> implements MembersInjector<ModeGroup> {
  private Binding<Flow> mFlow;
  private Binding<VersionManager> mVersionManager;
  private Binding<Bus> mBus;

  public ModeGroup$$InjectAdapter() {
    // The provide key is null, so this adapter only injects members into a ModeGroup that already
    // exists and is not a singleton.
    super(null, "members/com.dratetia.pixelot.ModeGroup", false, com.dratetia.pixelot.ModeGroup.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mFlow = (Binding<Flow>) linker.requestBinding("flow.Flow", com.dratetia.pixelot.ModeGroup.class, getClass().getClassLoader());
    mVersionManager = (Binding<VersionManager>) linker.requestBinding("com.dratetia.pixelot.managers.VersionManager", com.dratetia.pixelot.ModeGroup.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.dratetia.pixelot.ModeGroup.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFlow);
    injectMembersBindings.add(mVersionManager);
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(ModeGroup object) {
    // Each get() reads a binding set in attach, so attach must have been run before this.
    object.mFlow = mFlow.get();
    object.mVersionManager = mVersionManager.get();
    object.mBus = mBus.get();
  }

}
