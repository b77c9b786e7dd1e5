package com.dratetia.pixelot.task;

import com.dratetia.pixelot.managers.VersionManager;
import com.google.android.gms.analytics.Tracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<LoadImageFromUri>} implementation which injects
 * the annotated fields of {@link LoadImageFromUri}.
 */
public final class LoadImageFromUri$$InjectAdapter extends Binding<LoadImageFromUri> implements MembersInjector<LoadImageFromUri> {
    private Binding<VersionManager> mVersionManager;
    private Binding<Tracker> mTracker;

    public LoadImageFromUri$$InjectAdapter() {
        // The null provide key means this binding only injects members of LoadImageFromUri and
        // provides no instances. The false flag marks it as not a singleton.
        super(null, "members/com.dratetia.pixelot.task.LoadImageFromUri", false, LoadImageFromUri.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Bindings are looked up by fully qualified type name, so these strings must match the
        // field types.
        mVersionManager = (Binding<VersionManager>)linker.requestBinding("com.dratetia.pixelot.managers.VersionManager", LoadImageFromUri.class, getClass().getClassLoader());
        mTracker = (Binding<Tracker>)linker.requestBinding("com.google.android.gms.analytics.Tracker", LoadImageFromUri.class, getClass().getClassLoader());
    }

    /**
     * Collect other bindings this one depends on.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are registered as members-injection dependencies so the linker resolves them before
        // injectMembers runs.
        injectMembersBindings.add(mVersionManager);
        injectMembersBindings.add(mTracker);
    }

    /**
     * Inject fields {@code mVersionManager} and {@code mTracker} with the values
     * from their bindings.
     */
    @Override
    public void injectMembers(LoadImageFromUri injectableObject) {

        // get() runs on every injection, so each task receives whatever instance the bindings
        // supply.
        injectableObject.mVersionManager = mVersionManager.get();

        injectableObject.mTracker = mTracker.get();
    }
}
