package net.caltalor.filewidget.actions;

import android.content.Intent;

/**
 * Carries out one widget action, given the broadcast that the widget sent.
 */
public interface ActionHandler {
    void handle(Intent intent);
}
