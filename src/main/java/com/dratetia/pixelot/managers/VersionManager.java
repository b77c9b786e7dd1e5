/*
 * Contract for knowing whether the app is free or paid, loading that asynchronously, and gating
 * ads.
 */
package com.dratetia.pixelot.managers;

public interface VersionManager {
    enum Version {
        UNKNOWN, FREE, PAID
    }

    boolean shouldShowAd();

    void setShouldShowAd(boolean value);

    void initAsync();

    Version getVersion();

    void setVersion(Version version);
}
