/*
 * Receives a Notification carrying an action and an object.
 */
package com.zalterix.notification;

public interface NotificationListener {
    void onNotification(Notification n);
}
