/*
 * Event object carrying a login attempt's outcome; WebBaseFragment starts its login-gated first
 * load when it succeeded.
 */
package com.galvirel.futuresnews.eventbus;

public class UserLoginEvent {
    private boolean isSucceeded = false;

    public boolean isSucceeded() {
        return isSucceeded;
    }

    public void setSucceeded(boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }
}
