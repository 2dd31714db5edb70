/*
 * Event-bus message carrying only an id, which says whether the network or the Wi-Fi connection
 * became available or was lost.
 */
package com.elnomex.seats.eventbus;

public class NetConnectChangeEvent {
    private MessageId id;

    public NetConnectChangeEvent(MessageId id) {
        this.id = id;
    }

    public MessageId getId() {
        return id;
    }

    public enum MessageId{
        NETWORK_AVAILABLE,
        NETWORK_UNAVAILABLE,
        WIFI_CONNECTED,
        WIFI_DISCONNECTED,
    }
}
