/*
 * Holds one User object and a session-active flag behind a shared instance; the User is created
 * empty in the constructor and never replaced, so every getUser call returns the same object and
 * changes made through it are seen by all callers.
 */
package com.elnomex.seats.ble;

import com.elnomex.seats.model.bean.User;

public class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();

    private static volatile UserSession instance = null;
    private User user;
    private boolean sessionActive;

    private UserSession() {
        user = new User();
        sessionActive = false;
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }
}
