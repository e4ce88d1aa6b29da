/*
 * Host callbacks for the queue panel: play a row or toggle the toolbar.
 */
package com.velvodor.fenster.exoplayer;

/**
 * Callbacks from the queue panel of the Exo player screen.
 */
public interface ControllerActionListener {

    void selectVideoAt(int position);

    void onToolbarVisibilityChanged(int visibility);
}
