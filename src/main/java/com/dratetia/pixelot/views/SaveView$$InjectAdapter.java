package com.dratetia.pixelot.views;

import com.dratetia.pixelot.controller.SaveController;
import com.dratetia.pixelot.managers.StateManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

/**
 * A {@link Binding} that performs field injection for {@link SaveView}.
 */
public final class SaveView$$InjectAdapter extends Binding<SaveView>
        implements MembersInjector<SaveView> {
    /**
     * Filled in attach(). Each binding is looked up by its fully qualified class name.
     */
    private Binding<SaveController> mController;
    private Binding<Flow> mFlow;
    private Binding<Bus> mBus;
    private Binding<StateManager> mStateManager;

    /**
     * Creates a new instance that injects fields for the {@code members/com.dratetia.pixelot.views.SaveView}
     * target type, which does not have a {@code @Inject}-annotated constructor.

     * Also, dependencies, if any, will exist only in {@link #injectMembers}.
     */
    public SaveView$$InjectAdapter() {
        // Members-only binding with no provider key and not a singleton. SaveView injects itself
        // through Injector in its constructor.
        super(null, "members/com.dratetia.pixelot.views.SaveView", false, SaveView.class);
    }

    /**
     * Links all dependencies of this class.
     *
     * @param linker The linker that associates fully-qualified {@link String}s
     *      with their associated binding.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // SaveView.class is recorded as the requester of each of the four bindings.
        mController = (Binding<SaveController>) linker.requestBinding("com.dratetia.pixelot.controller.SaveController", SaveView.class, getClass().getClassLoader());
        mFlow = (Binding<Flow>) linker.requestBinding("flow.Flow", SaveView.class, getClass().getClassLoader());
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SaveView.class, getClass().getClassLoader());
        mStateManager = (Binding<StateManager>) linker.requestBinding("com.dratetia.pixelot.managers.StateManager", SaveView.class, getClass().getClassLoader());
    }

    /**
     * Adds the dependencies of this instance to {@code getBindings}
     * or {@code injectMembersBindings}.
     *
     * @param getBindings A set of bindings to which injectable constructor
     *      bindings will be added.
     * @param injectMembersBindings A set of bindings to which member injector
     *      bindings will be added.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four are field dependencies, so getBindings stays empty because SaveView has no
        // injectable constructor.
        injectMembersBindings.add(mController);
        injectMembersBindings.add(mFlow);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mStateManager);
    }

    /**
     * Injects dependencies into the fields of the given object.
     *
     * @param object The object on which to inject members.
     */
    @Override public void injectMembers(SaveView object) {
        // Fields are set in declaration order. Each get() follows the scope of its own binding.
        object.mController = mController.get();
        object.mFlow = mFlow.get();
        object.mBus = mBus.get();
        object.mStateManager = mStateManager.get();
    }
}
