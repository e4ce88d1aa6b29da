/*
 * Receives drag starts and new slider values from the brightness dialog.
 */
package com.velvodor.fenster.dialog;

public interface BrightnessChangeListener {
    void startTracking();

    void changeBrightness(int value);
}
