/*
 * Callbacks through which presenters show error messages and pass shared events to screens.
 */
package com.elnomex.seats.base;

import com.elnomex.seats.eventbus.CommonEvent;

/**
 * Base functionality for "View".
 */
public interface BaseView {
    void showErrorMsg(String msg);
    void showErrorMsg(int resourceId);
    void handleCommonEvent(CommonEvent commonEvent);
}
