/*
 * A radio group that turns mode button taps into ToolSelectedEvent posts on the Bus and mirrors
 * tool events from the Bus back onto its buttons. It registers with the Bus when attached,
 * unregisters when detached, and installs a fresh checked-change listener on each attach. An
 * incoming tool checks the matching button and enables the buttons, tool 2 disables them, and
 * running work disables them too. Taps map to modes 1, 3 and 4, and modes 3 and 4 lead to the
 * upgrade screen unless the version is PAID.
 */
package com.dratetia.pixelot;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioGroup;

import com.dratetia.pixelot.events.ToolSelectedEvent;
import com.dratetia.pixelot.events.WorkStatusChangeEvent;
import com.dratetia.pixelot.managers.VersionManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import flow.Flow;

import javax.inject.Inject;

public class ModeGroup extends RadioGroup {
    private static final String TAG = BlurApplication.TAG + "/ModeGroup";

    @Inject Bus mBus;
    @Inject Flow mFlow;
    @Inject VersionManager mVersionManager;

    public ModeGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // In the layout editor injection is skipped, so the three fields stay null there.
            Utils.inject(context, this);
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() || mBus != null) {
            mBus.register(this);
            // A new listener on each attach starts with mLastMode at -1, so the first mode after
            // reattaching is always posted.
            setOnCheckedChangeListener(new ModeGroupOnCheckedChangeListener());
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode() || mBus != null) {
            mBus.unregister(this);
        }
    }

    @Subscribe public void onWorkStatusChangeEvent(WorkStatusChangeEvent event) {
        // Running work disables every mode button; when it stops they are enabled again.
        enableModeGroup(!event.isRunning());
    }

    @Subscribe public void onToolSelectedEvent(ToolSelectedEvent event) {
        int tool = event.getTool();

        switch (tool) {
            case 3:
                if (getCheckedRadioButtonId() != R.id.modeUndo) {
                    // Checking fires the listener, which may post this same tool back; that event
                    // finds the button already checked and the loop stops.
                    check(R.id.modeUndo);
                }
                enableModeGroup(true);
                break;

            case 1:
                if (getCheckedRadioButtonId() != R.id.modeBlur) {
                    check(R.id.modeBlur);
                }
                enableModeGroup(true);
                break;

            case 4:
                if (getCheckedRadioButtonId() != R.id.modeZoom) {
                    check(R.id.modeZoom);
                }
                enableModeGroup(true);
                break;

            case 2:
                // Tool 2 has no button here: the check stays as it is and the buttons are
                // disabled.
                enableModeGroup(false);
                break;

            default:
                if (getCheckedRadioButtonId() != R.id.modeBlur) {
                    check(R.id.modeBlur);
                }
                enableModeGroup(true);
        }
    }

    /**
     * Only direct children change; the group itself keeps its own enabled state.
     */
    private void enableModeGroup(boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    private class ModeGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Last mode posted by the runnable; -1 means none, so the next mode always posts.
         */
        private int mLastMode = -1;

        @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
            int mode;
            switch (checkedId) {
                case R.id.modeUndo: {
                    mode = 3;
                    break;
                }

                case R.id.modeBlur: {
                    mode = 1;
                    break;
                }

                case R.id.modeZoom: {
                    mode = 4;
                    break;
                }

                default: {
                    // This also catches -1, the id passed when the check is cleared; such cases
                    // fall back to mode 1.
                    Log.d(TAG, "Unexpected mode: " + checkedId);
                    mode = 1;
                    break;
                }
            }

            // Modes 3 and 4 need the PAID version. Otherwise the upgrade screen is shown, but it
            // is not pushed again if it is already current, and mode 1 is used instead. Mode 1 is
            // then posted even if it was the last one sent, so the blur button is checked again.
            if (mode == 3 || mode == 4) {
                if (mVersionManager.getVersion() != VersionManager.Version.PAID) {
                    EasyTracker easyTracker = EasyTracker.getInstance(getContext());
                    easyTracker.send(MapBuilder.createEvent("ui_action",
                            "unexpected", "upgrade",
                            null).build());
                    if (!(mFlow.getBackstack().current().getScreen() instanceof App.Upgrade)) {
                        mFlow.goTo(new App.Upgrade());
                    }
                    mode = 1;
                    mLastMode = -1;
                }
            }

            final int finalMode = mode;
            // The compare and post run later from the view's queue, after the check change that
            // triggered them has returned. Example: with mLastMode 1, a bus event for tool 1 that
            // rechecks blur posts nothing.
            group.post(new Runnable() {
                @Override public void run() {
                    if (mLastMode != finalMode) {
                        mBus.post(new ToolSelectedEvent(finalMode));
                    }
                    mLastMode = finalMode;
                }
            });

        }
    }
}
