/*
 * Callback contract for room connection events: connecting, disconnecting, loss, reconnect
 * attempts, errors, notifications and responses returned with the caller's userArg.
 */
package com.velmeren.signaling;

/**
 * SignalConnection 的事件回调
 */
public interface RoomListener
{
    void onRoomConnected();

    void onRoomDisconnected(String reason);

    void onRoomConnectionLost();

    void onRoomReconnectAttempt(Object[] objects);

    void onRoomConnectionError(Object[] objects);

    void onRoomNotification(String name, Object[] objects);

    void onRoomResponse(String name, Object[] objects, Object object, Object userArg);
}
