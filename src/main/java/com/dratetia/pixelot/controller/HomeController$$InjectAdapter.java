/*
 * Supplies HomeController's field injection through Dagger 1. It looks up a binding for each of
 * seven dependencies by key, reports them as member-injection dependencies, and copies each
 * binding's value into the matching field of a controller built elsewhere. The linker must call
 * attach before injectMembers, because the binding fields stay null until then.
 */
package com.dratetia.pixelot.controller;

import com.dratetia.pixelot.BlurService;
import com.dratetia.pixelot.managers.FileManager;
import com.dratetia.pixelot.managers.StateManager;
import com.dratetia.pixelot.managers.VersionManager;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

public final class HomeController$$InjectAdapter extends Binding<HomeController> implements MembersInjector<HomeController> {
    /**
     * Each field holds the resolved binding for one dependency and is filled by attach.
     */
    private Binding<Flow> mFlow;
    private Binding<Bus> mBus;
    private Binding<BlurService> mBlurService;
    private Binding<FileManager> mFileManager;
    private Binding<StateManager> mStateManager;
    private Binding<VersionManager> mVersionManager;
    private Binding<Tracker> mTracker;

    public HomeController$$InjectAdapter() {
        // A null provide key makes this a members-only binding, so it cannot produce a
        // HomeController by key. False marks it as not a singleton.
        super(null, "members/com.dratetia.pixelot.controller.HomeController", false, HomeController.class);
    }

    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified type names. Each is requested on behalf of HomeController and
        // resolved with this adapter's class loader.
        mFlow = (Binding<Flow>) linker.requestBinding("flow.Flow", HomeController.class, getClass().getClassLoader());
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", HomeController.class, getClass().getClassLoader());
        mBlurService = (Binding<BlurService>) linker.requestBinding("com.dratetia.pixelot.BlurService", HomeController.class, getClass().getClassLoader());
        mFileManager = (Binding<FileManager>) linker.requestBinding("com.dratetia.pixelot.managers.FileManager", HomeController.class, getClass().getClassLoader());
        mStateManager = (Binding<StateManager>) linker.requestBinding("com.dratetia.pixelot.managers.StateManager", HomeController.class, getClass().getClassLoader());
        mVersionManager = (Binding<VersionManager>) linker.requestBinding("com.dratetia.pixelot.managers.VersionManager", HomeController.class, getClass().getClassLoader());
        mTracker = (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker", HomeController.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven go into the member-injection set rather than the get set, because they are
        // assigned to fields and not passed to a constructor.
        injectMembersBindings.add(mFlow);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mBlurService);
        injectMembersBindings.add(mFileManager);
        injectMembersBindings.add(mStateManager);
        injectMembersBindings.add(mVersionManager);
        injectMembersBindings.add(mTracker);
    }

    @Override
    public void injectMembers(HomeController object) {
        // Direct assignment works only because the @Inject fields are package-private and this
        // adapter shares their package.
        object.mFlow = mFlow.get();
        object.mBus = mBus.get();
        object.mBlurService = mBlurService.get();
        object.mFileManager = mFileManager.get();
        object.mStateManager = mStateManager.get();
        object.mVersionManager = mVersionManager.get();
        object.mTracker = mTracker.get();
    }
}
