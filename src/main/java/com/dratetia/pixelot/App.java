/*
 * Groups the app's screens inside an annotation type that serves only as a namespace. Each nested
 * class is both a Flow screen, naming its layout through @Layout, and a Dagger module that adds to
 * MainActivity.DIModule. The getParent methods form the up chain: ChooseFolder to Save to Blur to
 * Home, while Loading and About go straight to Home, and Home has no parent. Screens share state
 * with injected objects only through provider methods that return fields of the screen instance.
 */
package com.dratetia.pixelot;

import android.content.res.Resources;

import com.dratetia.pixelot.controller.ChooseFolderController;
import com.dratetia.pixelot.controller.HomeController;
import com.dratetia.pixelot.controller.SaveController;
import com.dratetia.pixelot.managers.GalleryManager;
import com.dratetia.pixelot.managers.LicenseManager;
import com.dratetia.pixelot.views.AboutView;
import com.dratetia.pixelot.views.BlurImageView;
import com.dratetia.pixelot.views.BlurView;
import com.dratetia.pixelot.views.ChooseFolderView;
import com.dratetia.pixelot.views.HomeView;
import com.dratetia.pixelot.views.LoadingView;
import com.dratetia.pixelot.views.ModeGroup;
import com.dratetia.pixelot.views.SaveView;
import com.squareup.otto.Bus;

import dagger.Provides;

import flow.HasParent;
import flow.Layout;

import javax.inject.Named;
import javax.inject.Singleton;

public @interface App {

    /**
     * Implemented by screens that supply a title; Loading and Blur return null from it.
     */
    interface ScreenTitle {
        String getScreenTitle(Resources resources);
    }

    interface NeedsLifecycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    interface OnBackPressed {
        boolean onBackPressed();
    }

    @dagger.Module(
        addsTo = MainActivity.DIModule.class,
        injects = {
            ChooseFolderView.class, ChooseFolderController.class
        }
    )
    @Layout(R.layout.choose_folder_view)
    class ChooseFolder implements HasParent<Save>, ScreenTitle, OnBackPressed {

        // One helper per screen instance. The provider hands this same object to the graph and
        // onBackPressed delegates to it, so both sides see the same state.
        private final OnBackPressedHelper mOnBackPressedHelper = new OnBackPressedHelper();
        private final boolean mSaveWasForShare;

        public ChooseFolder(boolean saveWasForShare) {
            mSaveWasForShare = saveWasForShare;
        }

        @Override
        public Save getParent() {
            // A new Save is built on each call, and the share flag is passed along so going up
            // returns to Save in the same mode; for example, ChooseFolder(true) yields Save(true).
            return new Save(mSaveWasForShare);
        }

        @Provides
        @Singleton
        ChooseFolderController provideChooseFolderController(MainActivity activity) {
            return new ChooseFolderController(activity);
        }

        @Provides
        @Singleton
        OnBackPressedHelper provideOnBackPressedHelper() {
            return mOnBackPressedHelper;
        }

        @Override
        public String getScreenTitle(Resources resources) {
            return resources.getString(R.string.folder);
        }

        @Override
        public boolean onBackPressed() {
            return mOnBackPressedHelper.onBackPressed();
        }
    }

    @dagger.Module(
        addsTo = MainActivity.DIModule.class,
        injects = {
            SaveView.class, SaveController.class
        }
    )
    @Layout(R.layout.save_view)
    class Save implements HasParent<Blur>, ScreenTitle {

        private final boolean mForShare;

        public Save(boolean forShare) {
            mForShare = forShare;
        }

        @Override
        public Blur getParent() {
            return new Blur();
        }

        // Not a singleton, but the value is fixed per Save instance, so every injection sees the
        // flag given to the constructor.
        @Provides
        @Named("forShare")
        boolean provideForShare() {
            return mForShare;
        }

        @Override
        public String getScreenTitle(Resources resources) {
            return resources.getString(R.string.button_save);
        }
    }

    @dagger.Module(
        addsTo = MainActivity.DIModule.class,
        injects = {
            LoadingView.class
        }
    )
    @Layout(R.layout.loading_view)
    class Loading implements HasParent<Home>, ScreenTitle {

        @Override
        public Home getParent() {
            return new Home();
        }

        @Override
        public String getScreenTitle(Resources resources) {
            return null;
        }
    }

    @dagger.Module(
        addsTo = MainActivity.DIModule.class,
        injects = {
            BlurView.class, ModeGroup.class, BlurImageView.class
        }
    )
    @Layout(R.layout.blur_view)
    class Blur implements HasParent<Home>, ScreenTitle {

        @Override
        public Home getParent() {
            return new Home();
        }

        @Override
        public String getScreenTitle(Resources resources) {
            return null;
        }
    }

    @dagger.Module(
        addsTo = MainActivity.DIModule.class,
        injects = {
            AboutView.class
        }
    )
    @Layout(R.layout.about_view)
    class About implements HasParent<Home>, ScreenTitle {

        @Override
        public Home getParent() {
            return new Home();
        }

        @Provides
        @Singleton
        LicenseManager provideLicenseManager(MainActivity activity, Bus bus) {
            return new LicenseManager(activity, bus);
        }

        @Override
        public String getScreenTitle(Resources resources) {
            return resources.getString(R.string.about);
        }
    }

    /**
     * Unlike the other screens, Home implements neither HasParent nor ScreenTitle, so it is the
     * top of the up chain.
     */
    @dagger.Module(
            addsTo = MainActivity.DIModule.class,
            injects = {
                HomeView.class, HomeController.class
            }
    )
    @Layout(R.layout.home_view)
    class Home {

        @Provides
        @Singleton
        HomeController provideHomeController(MainActivity activity, GalleryManager galleryManager) {
            return new HomeController(activity, galleryManager);
        }
    }
}
