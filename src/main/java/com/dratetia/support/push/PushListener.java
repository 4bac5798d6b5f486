/*
 * Callback interface for push events: arrivals, received messages, notification clicks and token
 * delivery.
 */
package com.dratetia.support.push;

public interface PushListener {
    void onNotificationMessageArrived(String token);

    void onMessageReceived(String messageId);

    void onNotificationMessageClicked(String content);

    void onTokenReceived(int code, String token);
}
