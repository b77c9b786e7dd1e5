package com.dratetia.pixelot.events;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

/**
 * Produces the latest {@link ToolSelectedEvent} to any newly-subscribing components
 */
public class ToolSelectedEventProducer {
    /**
     * Last tool event seen. It stays null until the first one arrives.
     */
    private ToolSelectedEvent mEvent;

    @Subscribe
    public void onToolSelectedEvent(ToolSelectedEvent event) {
        mEvent = event;
    }

    @Produce
    public ToolSelectedEvent produceToolSelectedEvent() {
        return mEvent;
    }
}
