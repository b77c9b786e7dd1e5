/*
 * Builds SaveController for Dagger 1 by constructor injection. attach resolves six bindings by
 * key, getDependencies lists them as needed for get, and get calls the constructor with their
 * values in parameter order.
 */
package com.dratetia.pixelot.controller;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.BlurService;
import com.dratetia.pixelot.MainActivity;
import com.dratetia.pixelot.managers.FileManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

import javax.inject.Provider;

public final class SaveController$$InjectAdapter extends Binding<SaveController> implements Provider<SaveController> {
    private Binding<MainActivity> activity;
    private Binding<Boolean> forShare;
    private Binding<FileManager> fileManager;
    private Binding<BlurService> blurService;
    private Binding<Flow> flow;
    private Binding<BitmapHolder> bitmapHolder;

    public SaveController$$InjectAdapter() {
        // The provide key lets the graph hand out SaveController by type, and true makes it a
        // singleton, matching the class's @Singleton.
        super("com.dratetia.pixelot.controller.SaveController", "members/com.dratetia.pixelot.controller.SaveController", true, SaveController.class);
    }

    @Override
    public void attach(Linker linker) {
        activity = (Binding<MainActivity>) linker.requestBinding("com.dratetia.pixelot.MainActivity", SaveController.class, getClass().getClassLoader());
        // The @Named qualifier is part of the key, so this resolves only the Boolean bound under
        // the name forShare, not a plain Boolean.
        forShare = (Binding<Boolean>) linker.requestBinding("@javax.inject.Named(value=forShare)/java.lang.Boolean", SaveController.class, getClass().getClassLoader());
        fileManager = (Binding<FileManager>) linker.requestBinding("com.dratetia.pixelot.managers.FileManager", SaveController.class, getClass().getClassLoader());
        blurService = (Binding<BlurService>) linker.requestBinding("com.dratetia.pixelot.BlurService", SaveController.class, getClass().getClassLoader());
        flow = (Binding<Flow>) linker.requestBinding("flow.Flow", SaveController.class, getClass().getClassLoader());
        bitmapHolder = (Binding<BitmapHolder>) linker.requestBinding("com.dratetia.pixelot.BitmapHolder", SaveController.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These go into the get set because they are constructor arguments; nothing is added to
        // the member set.
        getBindings.add(activity);
        getBindings.add(forShare);
        getBindings.add(fileManager);
        getBindings.add(blurService);
        getBindings.add(flow);
        getBindings.add(bitmapHolder);
    }

    @Override
    public SaveController get() {
        // The value from forShare.get() is unboxed into the primitive boolean parameter, so a null
        // Boolean from that binding would throw NullPointerException here.
        SaveController result = new SaveController(activity.get(), forShare.get(), fileManager.get(), blurService.get(), flow.get(), bitmapHolder.get());
        return result;
    }
}
