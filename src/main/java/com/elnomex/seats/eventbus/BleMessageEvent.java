/*
 * Event-bus message for the Ble flow's switch, scan, connection, alarm and upgrade steps, carrying
 * an id and up to two untyped arguments.
 */
package com.elnomex.seats.eventbus;

public class BleMessageEvent {

    private BleMessageEvent.MessageId id;
    private Object arg1;
    private Object arg2;

    /**
     * Any argument not passed to a constructor stays null; the posting code decides which ids fill
     * arg1 or arg2 and with what types.
     */
    public BleMessageEvent(MessageId id) {
        this.id = id;
    }

    public BleMessageEvent(MessageId id, Object arg1) {
        this.id = id;
        this.arg1 = arg1;
    }

    public BleMessageEvent(MessageId id, Object arg1, Object arg2) {
        this.id = id;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public MessageId getId() {
        return id;
    }

    /**
     * Both arguments are returned as Object, so a receiver casts each one to the type the sender
     * used for that id.
     */
    public Object getArg1() {
        return arg1;
    }

    public Object getArg2() {
        return arg2;
    }

    public enum MessageId{
        SWITCH_OPEN,
        SWITCH_CLOSE,
        CANCEL_OPEN,
        STOP_SCAN,
        FIND_DEVICE,
        POST_DATA,
        CONNECT_STATUS,
        DEVICE_VERSION,
        UPGRADE_SEARCH,
        UPGRADE_STATUS,
        UPGRADE_PROGRESS,
        VIEW_FINISH,
        SEND_RSSI,
        ALARM_STATUS,
        ALARM_DIALOG,
        CLEAR_SERVER_ALARM,
        HAS_SEND_CONTROLLED_AID,
        UPGRADE_7100B_START,
        UPGRADE_7100B_FINISH,
        READ_DEVICE_HARDWARE_VERSION,
    }
}
