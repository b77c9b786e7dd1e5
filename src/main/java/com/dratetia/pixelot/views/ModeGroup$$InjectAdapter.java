package com.dratetia.pixelot.views;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} that performs field injection for {@link ModeGroup}.
 */
public final class ModeGroup$$InjectAdapter extends Binding<ModeGroup>
        implements MembersInjector<ModeGroup> {
    /**
     * Resolved in attach(). It stays null until linking, so injectMembers needs attach to have run
     * first.
     */
    private Binding<Bus> mBus;

    /**
     * Creates a new instance that injects fields for the {@code members/com.dratetia.pixelot.views.ModeGroup}
     * target type, which does not have a {@code @Inject}-annotated constructor.

     * Also, dependencies, if any, will exist only in {@link #injectMembers}.
     */
    public ModeGroup$$InjectAdapter() {
        // Null provider key and non-singleton flag. This binding only fills fields on instances
        // created elsewhere.
        super(null, "members/com.dratetia.pixelot.views.ModeGroup", false, ModeGroup.class);
    }

    /**
     * Links all dependencies of this class.
     *
     * @param linker The linker that associates fully-qualified {@link String}s
     *      with their associated binding.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ModeGroup.class, getClass().getClassLoader());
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
        // Bus is a field dependency, so it goes to injectMembersBindings. getBindings stays empty
        // because there is no injectable constructor.
        injectMembersBindings.add(mBus);
    }

    /**
     * Injects dependencies into the fields of the given object.
     *
     * @param object The object on which to inject members.
     */
    @Override public void injectMembers(ModeGroup object) {
        // Whether each view gets the same Bus depends on how the Bus binding is scoped.
        object.mBus = mBus.get();
    }
}
