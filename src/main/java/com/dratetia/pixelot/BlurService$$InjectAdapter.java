/*
 * Lets Dagger's linker fill the four injected fields of BlurService. attach resolves one binding
 * per field type, getDependencies reports those bindings as member-injection dependencies, and
 * injectMembers copies each binding's value into the matching field. attach must run first,
 * because the binding fields stay null until it does.
 */
package com.dratetia.pixelot;

import com.dratetia.pixelot.managers.BrushManager;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BlurService$$InjectAdapter extends Binding<BlurService> implements
        MembersInjector<BlurService> {
    private Binding<BitmapHolder> mBitmapHolder;
    private Binding<BrushManager> mBrushManager;
    private Binding<Bus> mBus;
    private Binding<Tracker> mTracker;

    public BlurService$$InjectAdapter() {
        // The null provide key and the "members/" key make this a fields-only binding. It never
        // constructs a BlurService; that class calls inject on itself from its own constructor.
        super(null, "members/com.dratetia.pixelot.BlurService", false, com.dratetia.pixelot.BlurService.class);
    }

    @Override public void attach(Linker linker) {
        // Each key is the fully qualified type name, and BlurService is passed as the class that
        // requires the binding.
        mBitmapHolder = (Binding<BitmapHolder>) linker.requestBinding("com.dratetia.pixelot.BitmapHolder", com.dratetia.pixelot.BlurService.class, getClass().getClassLoader());
        mBrushManager = (Binding<BrushManager>) linker.requestBinding("com.dratetia.pixelot.managers.BrushManager", com.dratetia.pixelot.BlurService.class, getClass().getClassLoader());
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.dratetia.pixelot.BlurService.class, getClass().getClassLoader());
        mTracker = (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker", com.dratetia.pixelot.BlurService.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        // All four are added to injectMembers and none to get, since they feed field injection
        // rather than construction.
        injectMembers.add(mBitmapHolder);
        injectMembers.add(mBrushManager);
        injectMembers.add(mBus);
        injectMembers.add(mTracker);
    }

    @Override public void injectMembers(BlurService object) {
        // These fields are package-private in BlurService, so this adapter must stay in the same
        // package.
        object.mBitmapHolder = mBitmapHolder.get();
        object.mBrushManager = mBrushManager.get();
        object.mBus = mBus.get();
        object.mTracker = mTracker.get();
    }

}
