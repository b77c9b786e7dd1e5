/*
 * Binds the activity's container and toolbar fields to required views found by ID in the given
 * source, failing when either view is absent, and reset sets both fields back to null.
 */
package com.dratetia.pixelot;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dratetia.pixelot.views.ContainerView;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainerView'");
    target.mContainerView = (ContainerView) view;

    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;

  }

  public static void reset(MainActivity target) {
    target.mContainerView = null;
    target.mToolbar = null;
  }
}
