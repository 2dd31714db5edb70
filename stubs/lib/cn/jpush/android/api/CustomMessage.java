package cn.jpush.android.api;

// Stand-in for JPush's CustomMessage: an in-app (non-notification) message. The app ignores these, so none
// is delivered here.
public class CustomMessage {
}
