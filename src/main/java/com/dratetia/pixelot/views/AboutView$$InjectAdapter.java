/*
 * Fills AboutView's Bus and LicenseManager fields from the object graph. attach asks the linker
 * for one binding per field type, keyed by its fully qualified class name and requested on behalf
 * of AboutView. getDependencies reports both bindings as members-injection dependencies so the
 * graph can link and check them. injectMembers reads each binding and assigns the matching field,
 * so attach must run before it, since both binding fields start null.
 */
package com.dratetia.pixelot.views;

import com.dratetia.pixelot.managers.LicenseManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A per-class injector that injects the @Inject fields in AboutView.
 */
public final class AboutView$$InjectAdapter extends Binding<AboutView>
        implements MembersInjector<AboutView> {
    private Binding<Bus> mBus;
    private Binding<LicenseManager> mLicenseManager;

    public AboutView$$InjectAdapter() {
        // No provide key is passed, only a members key, so this binding injects fields into an
        // existing AboutView and never constructs one; false marks it as not a singleton.
        super(null, "members/com.dratetia.pixelot.views.AboutView", false, AboutView.class);
    }

    @Override
    public void attach(Linker linker) {
        mBus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", AboutView.class, getClass().getClassLoader());
        mLicenseManager = (Binding<LicenseManager>)linker.requestBinding("com.dratetia.pixelot.managers.LicenseManager", AboutView.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mLicenseManager);
    }

    @Override
    public void injectMembers(AboutView object) {
        object.mBus = mBus.get();
        object.mLicenseManager = mLicenseManager.get();
    }

}
