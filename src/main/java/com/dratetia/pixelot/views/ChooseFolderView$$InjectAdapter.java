package com.dratetia.pixelot.views;

import com.dratetia.pixelot.OnBackPressedHelper;
import com.dratetia.pixelot.controller.ChooseFolderController;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.StateManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

/**
 * A {@link Binding java binding} to inject a {@link MembersInjector} of type {@link ChooseFolderView}
 */
public final class ChooseFolderView$$InjectAdapter extends Binding<ChooseFolderView> implements MembersInjector<ChooseFolderView> {
  private Binding<ChooseFolderController> mController;
  private Binding<FileManager> mFileManager;
  private Binding<StateManager> mStateManager;
  private Binding<Flow> mFlow;
  private Binding<OnBackPressedHelper> mOnBackPressedHelper;
  private Binding<Bus> mBus;

  public ChooseFolderView$$InjectAdapter() {
    // This is a members-only binding. It has no provide key, is not a singleton, and is keyed as
    // "members/" plus the class name.
    super(null, "members/com.dratetia.pixelot.views.ChooseFolderView", false, ChooseFolderView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified type name, so these strings must follow
    // any rename or move of those classes.
    mController = (Binding<ChooseFolderController>) linker.requestBinding("com.dratetia.pixelot.controller.ChooseFolderController", ChooseFolderView.class, getClass().getClassLoader());
    mFileManager = (Binding<FileManager>) linker.requestBinding("com.dratetia.pixelot.managers.FileManager", ChooseFolderView.class, getClass().getClassLoader());
    mStateManager = (Binding<StateManager>) linker.requestBinding("com.dratetia.pixelot.managers.StateManager", ChooseFolderView.class, getClass().getClassLoader());
    mFlow = (Binding<Flow>) linker.requestBinding("flow.Flow", ChooseFolderView.class, getClass().getClassLoader());
    mOnBackPressedHelper = (Binding<OnBackPressedHelper>) linker.requestBinding("com.dratetia.pixelot.OnBackPressedHelper", ChooseFolderView.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ChooseFolderView.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather dependencies.
   *
   * @param getBindings       the collection of {@code provider} and {@link MembersInjector} dependencies.
   * @param injectMembersBindings the collection of {@link MembersInjector} dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six are member dependencies. getBindings stays empty because the view is not constructed
    // through this binding.
    injectMembersBindings.add(mController);
    injectMembersBindings.add(mFileManager);
    injectMembersBindings.add(mStateManager);
    injectMembersBindings.add(mFlow);
    injectMembersBindings.add(mOnBackPressedHelper);
    injectMembersBindings.add(mBus);
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(ChooseFolderView object) {
    // Assigns the fields directly, which is why they cannot be private in ChooseFolderView.
    object.mController = mController.get();
    object.mFileManager = mFileManager.get();
    object.mStateManager = mStateManager.get();
    object.mFlow = mFlow.get();
    object.mOnBackPressedHelper = mOnBackPressedHelper.get();
    object.mBus = mBus.get();
  }
}
