/*
 * Immutable holder of one boolean saying whether access is allowed.
 */
package com.dratetia.pixelot.events;

public class GalleryPermissionChange {

    private final boolean mAllowed;

    public GalleryPermissionChange(boolean allowed) {
        this.mAllowed = allowed;
    }

    public boolean isAllowed() {
        return mAllowed;
    }
}
