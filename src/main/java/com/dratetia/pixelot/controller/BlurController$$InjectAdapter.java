/*
 * Builds BlurController instances for the Dagger object graph through constructor injection.
 * attach asks the Linker for one binding per constructor parameter and keeps them in the fields.
 * getDependencies reports those six bindings so the graph can link them, and get pulls a value
 * from each and passes them to the constructor. attach must run before get or getDependencies,
 * since the fields stay null until then.
 */
package com.dratetia.pixelot.controller;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<BlurController>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the annotated constructor {@link
 * BlurController#BlurController(flow.Flow,
 * com.dratetia.pixelot.managers.BrushManager,
 * com.dratetia.pixelot.managers.VersionManager,
 * com.google.android.gms.analytics.Tracker,
 * com.dratetia.pixelot.BitmapHolder,
 * com.squareup.otto.Bus)}
 * </ul>
 */
public final class BlurController$$InjectAdapter extends Binding<BlurController> implements Provider<BlurController> {
  /**
   * One binding per BlurController constructor parameter; attach looks each one up under the fully
   * qualified name of its type.
   */
  private Binding<Flow> flow;
  private Binding<BrushManager> brushManager;
  private Binding<VersionManager> versionManager;
  private Binding<Tracker> tracker;
  private Binding<BitmapHolder> bitmapHolder;
  private Binding<Bus> bus;

  public BlurController$$InjectAdapter() {
    // Registers both a provide key and a members key for BlurController, and the true flag matches
    // the @Singleton on that class.
    super("com.dratetia.pixelot.controller.BlurController", "members/com.dratetia.pixelot.controller.BlurController", true, BlurController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    flow = (Binding<Flow>)linker.requestBinding("flow.Flow", BlurController.class, getClass().getClassLoader());
    brushManager = (Binding<BrushManager>)linker.requestBinding("com.dratetia.pixelot.managers.BrushManager", BlurController.class, getClass().getClassLoader());
    versionManager = (Binding<VersionManager>)linker.requestBinding("com.dratetia.pixelot.managers.VersionManager", BlurController.class, getClass().getClassLoader());
    tracker = (Binding<Tracker>)linker.requestBinding("com.google.android.gms.analytics.Tracker", BlurController.class, getClass().getClassLoader());
    bitmapHolder = (Binding<BitmapHolder>)linker.requestBinding("com.dratetia.pixelot.BitmapHolder", BlurController.class, getClass().getClassLoader());
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", BlurController.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into getBindings and none into injectMembersBindings, because BlurController
    // receives its dependencies only through its constructor.
    getBindings.add(flow);
    getBindings.add(brushManager);
    getBindings.add(versionManager);
    getBindings.add(tracker);
    getBindings.add(bitmapHolder);
    getBindings.add(bus);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<BlurController>}.
   */
  @Override
  public BlurController get() {
    // A new BlurController is built on each call, and the argument order must match the
    // constructor's parameter order.
    BlurController result = new BlurController(flow.get(), brushManager.get(), versionManager.get(), tracker.get(), bitmapHolder.get(), bus.get());
    return result;
  }

}
