/*
 * Marker type with no fields and only a no-argument constructor.
 */
package com.dratetia.pixelot.events;

public class CameraButtonTouchedEvent {

    public CameraButtonTouchedEvent() {
    }

}
