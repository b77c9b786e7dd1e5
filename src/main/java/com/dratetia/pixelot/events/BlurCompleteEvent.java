/*
 * Marker type with no fields; an instance carries nothing beyond its class.
 */
package com.dratetia.pixelot.events;

public class BlurCompleteEvent {
}
