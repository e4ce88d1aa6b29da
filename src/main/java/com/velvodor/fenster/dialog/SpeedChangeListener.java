/*
 * Receives each new playback speed value from the speed dialog.
 */
package com.velvodor.fenster.dialog;

public interface SpeedChangeListener {
    void onSpeedChanged(int value);
}
