/*
 * Binds AboutView's license TextView by id through the finder, which fails naming the field if the
 * view is absent; reset clears it again.
 */
package com.dratetia.pixelot.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dratetia.pixelot.R;

public class AboutView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AboutView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.about_apache_license, "field 'mLicense'");
        target.mLicense = (TextView) view;
    }

    public static void reset(AboutView target) {
        target.mLicense = null;
    }
}
