package cn.jpush.android.api;

// Stand-in for JPush's JPushMessage, the result of a tag/alias/mobile-number operation. No such operation
// is made here.
public class JPushMessage {
}
