package com.dratetia.pixelot.controller;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ChooseFolderController>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>injecting {@code @Inject} annotated fields
 * </ul>
 */
public final class ChooseFolderController$$InjectAdapter extends Binding<ChooseFolderController> implements MembersInjector<ChooseFolderController> {
  /**
   * Filled by attach and read in injectMembers.
   */
  private Binding<Bus> mBus;

  public ChooseFolderController$$InjectAdapter() {
    // Null provide key and singleton false: this type is not provided by the graph, it is only
    // field-injected.
    super(null, "members/com.dratetia.pixelot.controller.ChooseFolderController", false, ChooseFolderController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", ChooseFolderController.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Field dependencies go in injectMembersBindings, not getBindings.
    injectMembersBindings.add(mBus);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<ChooseFolderController>}.
   */
  @Override
  public void injectMembers(ChooseFolderController object) {
    // Assigns the field directly, so mBus must stay non-private.
    object.mBus = mBus.get();
  }

}
