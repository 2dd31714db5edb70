package cn.jpush.android.api;

// Stand-in for JPush's CustomMessage: an in-app (non-notification) message.
public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    /** The JSON extras sent with the message. */
    public String extra;
}
