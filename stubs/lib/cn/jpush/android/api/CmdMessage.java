package cn.jpush.android.api;

// Stand-in for JPush's CmdMessage, the result of an SDK command. Nothing issues commands here.
public class CmdMessage {
}
