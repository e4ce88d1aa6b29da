package com.velvodor.fenster.controller;

/**
 * The name the players' hosts use for {@link VisibilityListener}.
 */
public interface ControllerVisibilityListener extends VisibilityListener {
}
