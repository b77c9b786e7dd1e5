/*
 * Fills BlurImageView's BitmapHolder and BlurController fields from the object graph. attach
 * resolves one binding per field type through the linker, keyed by class name and requested on
 * behalf of BlurImageView. getDependencies reports both so the graph can link and check them.
 * injectMembers copies each binding's instance into its field and relies on attach having run
 * first, since both binding fields start null.
 */
package com.dratetia.pixelot.views;

import com.dratetia.pixelot.BitmapHolder;
import com.dratetia.pixelot.controller.BlurController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A per-class injector that injects the @Inject fields in BlurImageView.
 */
public final class BlurImageView$$InjectAdapter extends Binding<BlurImageView>
        implements MembersInjector<BlurImageView> {
    private Binding<BitmapHolder> mBitmapHolder;
    private Binding<BlurController> mBlurController;

    public BlurImageView$$InjectAdapter() {
        // Only a members key is given, so this binding injects an existing view and never creates
        // one; false means not a singleton.
        super(null, "members/com.dratetia.pixelot.views.BlurImageView", false, BlurImageView.class);
    }

    @Override
    public void attach(Linker linker) {
        mBitmapHolder = (Binding<BitmapHolder>)linker.requestBinding("com.dratetia.pixelot.BitmapHolder", BlurImageView.class, getClass().getClassLoader());
        mBlurController = (Binding<BlurController>)linker.requestBinding("com.dratetia.pixelot.controller.BlurController", BlurImageView.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mBitmapHolder);
        injectMembersBindings.add(mBlurController);
    }

    @Override
    public void injectMembers(BlurImageView object) {
        object.mBitmapHolder = mBitmapHolder.get();
        object.mBlurController = mBlurController.get();
    }

}
