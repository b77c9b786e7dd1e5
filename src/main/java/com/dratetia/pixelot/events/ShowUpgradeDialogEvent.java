package com.dratetia.pixelot.events;

import java.util.Map;

/**
 * The map is kept by reference, not copied, and may be null.
 */
public class ShowUpgradeDialogEvent {
    private Map<String, String> mAnalyticsEventMap;

    public ShowUpgradeDialogEvent(Map<String, String> analyticsEventMap) {
        this.mAnalyticsEventMap = analyticsEventMap;
    }
    /**
     * Gets The Analytics Map if set
     *
     * @return Analytics Map or null
     */
    public Map<String, String> getAnalyticsEventMap() {
        return mAnalyticsEventMap;
    }
}
