package com.dratetia.pixelot.events;

/**
 * Sent whenever the user changes the selected tool, can be consumed to trigger actions
 */
public class ToolSelectedEvent {
    /**
     * Holds the tool code as given. No range check is made here.
     */
    private int mTool;

    public ToolSelectedEvent(int tool) {
        this.mTool = tool;
    }

    public int getTool() {
        return mTool;
    }
}
