package com.velvodor.fenster.gestures;

/**
 * Receiver of FensterGestureControllerViewModify's gesture events (the view only stores it).
 */
public interface FensterEventsListener {
}
