/*
 * Holds one int face count, set by the constructor and read back through getFaces.
 */
package com.dratetia.pixelot.events;

public class BlurFacesCompleteEvent {
    private int mFaces;

    public BlurFacesCompleteEvent(int faces) {
        mFaces = faces;
    }

    public int getFaces() {
        return mFaces;
    }
}
