/*
 * Receives a controller's show or hide as a flag and as a View visibility.
 */
package com.velvodor.fenster.controller;

/**
 * Told when a player's controller is shown or hidden.
 */
public interface VisibilityListener {

    void onControllerShown(boolean isShown);

    void onControllerVisibilityChanged(int visibility);
}
