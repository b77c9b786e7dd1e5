/*
 * Shows license text that arrives over the Otto bus. The constructor injects the bus and
 * LicenseManager, and onFinishInflate binds the TextView. Attaching registers with the bus and
 * schedules the manager's init; the view subscribes to LicenseLoadedEvent and copies its text into
 * the TextView. Detaching unregisters, so events are only handled while attached.
 */
package com.dratetia.pixelot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dratetia.pixelot.R;
import com.dratetia.pixelot.Utils;
import com.dratetia.pixelot.managers.LicenseManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class AboutView extends LinearLayout {
    @Inject
    Bus mBus;
    @InjectView(R.id.about_apache_license)
    TextView mLicense;
    @Inject
    LicenseManager mLicenseManager;

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.inject(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBus.register(this);
        // Bus registration comes first, then init runs after the platform's short animation
        // duration plus 25 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLicenseManager.init();
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime) + 25);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBus.unregister(this);
    }

    @Subscribe
    public void onLicenseLoadedEvent(LicenseManager.LicenseLoadedEvent event) {
        // mLicense stays null until onFinishInflate binds it, so an event that arrives earlier is
        // dropped.
        if (mLicense != null) {
            mLicense.setText(event.getLicenseText());
        }
    }
}
