/*
 * Supplies LoadingView's event bus and navigation flow. attach requests both bindings by key, and
 * getDependencies lists them as members-injection needs. injectMembers assigns their current
 * values to the view's fields, so attach must come before any injection.
 */
package com.dratetia.pixelot.views;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

/**
 * Injection Adapter for {@link LoadingView}.
 */
public final class LoadingView$$InjectAdapter extends Binding<LoadingView> implements MembersInjector<LoadingView> {
  private Binding<Bus> mBus;
  private Binding<Flow> mFlow;

  public LoadingView$$InjectAdapter() {
    // No provide key: this binding fills an existing LoadingView and does not create one, and it
    // is not a singleton.
    super(null, "members/com.dratetia.pixelot.views.LoadingView", NOT_SINGLETON, LoadingView.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LoadingView.class,
        getClass().getClassLoader());
    mFlow = (Binding<Flow>) linker.requestBinding("flow.Flow", LoadingView.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mFlow);
  }

  @Override
  public void injectMembers(LoadingView object) {
    object.mBus = mBus.get();
    object.mFlow = mFlow.get();
  }
}
