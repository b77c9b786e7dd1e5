/*
 * Gives a BlurView its BlurController and event bus. attach asks the linker for both bindings by
 * type name, getDependencies reports them as member-injection dependencies, and injectMembers
 * copies each binding's current value into the view's fields. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package com.dratetia.pixelot.views;

import com.dratetia.pixelot.controller.BlurController;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link BlurView} to inject member fields.
 */
public final class BlurView$$InjectAdapter extends Binding<BlurView> implements MembersInjector<BlurView> {
  private Binding<BlurController> mController;
  private Binding<Bus> mBus;

  public BlurView$$InjectAdapter() {
    super(null, "members/com.dratetia.pixelot.views.BlurView", false, BlurView.class);
  }

  @Override public void attach(Linker linker) {
    mController = (Binding<BlurController>) linker.requestBinding("com.dratetia.pixelot.controller.BlurController", BlurView.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BlurView.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mController);
    injectMembersBindings.add(mBus);
  }

  @Override public void injectMembers(BlurView object) {
    object.mController = mController.get();
    object.mBus = mBus.get();
  }
}
