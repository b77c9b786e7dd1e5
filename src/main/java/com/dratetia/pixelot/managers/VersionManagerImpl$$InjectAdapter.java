package com.dratetia.pixelot.managers;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of {@link VersionManagerImpl}.
 */
public final class VersionManagerImpl$$InjectAdapter extends Binding<VersionManagerImpl>
        implements MembersInjector<VersionManagerImpl> {

    private Binding<Bus> mBus;

    /**
     * Creates an unlinked binding. Linking will initialize the binding.
     */
    public VersionManagerImpl$$InjectAdapter() {
        // The "members/" key marks a members-only binding, and false marks it as not a singleton.
        super(null, "members/com.dratetia.pixelot.managers.VersionManagerImpl", false, VersionManagerImpl.class);
    }

    /**
     * Requests the {@link Bus} binding from the linker.
     */
    @Override
    public void attach(Linker linker) {
        // The key must match the fully qualified Bus class name that the Bus binding is registered
        // under.
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus",
                VersionManagerImpl.class, getClass().getClassLoader());
    }

    /**
     * Adds the member injection dependencies to the given set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mBus);
    }

    @Override
    public void injectMembers(VersionManagerImpl object) {
        // This writes the field directly, so VersionManagerImpl.mBus must not become private.
        object.mBus = mBus.get();
    }
}
