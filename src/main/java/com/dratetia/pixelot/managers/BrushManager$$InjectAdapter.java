/*
 * Dagger members-injection binding for BrushManager. attach looks up the Bus binding by its key
 * through the Linker. getDependencies reports that binding as a member dependency. injectMembers
 * writes the resolved Bus into the package-visible field. attach must run before injectMembers, or
 * mBus is still null there.
 */
package com.dratetia.pixelot.managers;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BrushManager$$InjectAdapter extends Binding<BrushManager> implements MembersInjector<BrushManager> {
  private Binding<Bus> mBus;

  public BrushManager$$InjectAdapter() {
    super(null, "members/com.dratetia.pixelot.managers.BrushManager", false, BrushManager.class);
  }

  @Override public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BrushManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override public void injectMembers(BrushManager object) {
    object.mBus = mBus.get();
  }
}
