/*
 * An action name with an object; clone makes a new notification that shares the same object.
 */
package com.zalterix.notification;

public class Notification implements Cloneable {
    public String action;
    public Object obj;

    public Notification(String action, Object obj) {
        this.action = action;
        this.obj = obj;
    }

    @Override
    public Notification clone() {
        return new Notification(action, obj);
    }
}
