package com.dratetia.pixelot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the view of the current screen.
 */
public class ContainerView extends FrameLayout {

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the new screen's view in place of the old one, then runs onDisplayed.
     */
    public void displayView(View view, Runnable onDisplayed) {
        removeAllViews();
        addView(view);
        onDisplayed.run();
    }
}
