/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package com.dratetia.pixelot;

public class BitmapGotRecycledException extends Exception {
}
