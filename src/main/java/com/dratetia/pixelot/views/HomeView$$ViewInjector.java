/*
 * Binds HomeView's views from its layout: inject finds the list, ad banner and divider by id,
 * failing if any is absent, and routes taps on the camera button to onFabCameraClicked. reset
 * clears the three view fields.
 */
package com.dratetia.pixelot.views;

import butterknife.ButterKnife;

import com.dratetia.pixelot.R;

public class HomeView$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final HomeView target, Object source) {
    android.view.View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = (com.google.android.gms.ads.AdView) view;
    view = finder.findRequiredView(source, R.id.divider, "field 'mAdViewDivider'");
    target.mAdViewDivider = view;
    // The camera button is not kept in a field; only its listener holds on to the target.
    view = finder.findRequiredView(source, R.id.fabCamera, "method 'onFabCameraClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onFabCameraClicked();
        }
      });
  }

  public static void reset(HomeView target) {
    target.mRecyclerView = null;
    target.mAdView = null;
    target.mAdViewDivider = null;
  }
}
