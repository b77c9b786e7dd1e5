/*
 * Immutable holder of a list of Integer colors; getColors returns the same list reference it was
 * given.
 */
package com.dratetia.pixelot.events;

import java.util.List;

public class UserSelectedColorsEvent {

    private final List<Integer> mColors;

    public UserSelectedColorsEvent(List<Integer> colors) {
        this.mColors = colors;
    }

    public List<Integer> getColors() {
        return mColors;
    }
}
