package com.elnomex.seats.model.bean;

/**
 * The WeChat and QQ accounts bound to the user; an unbound account has a null openId.
 */
public class ThirdAuthInfo {
    private String wechatOpenId;
    private String wechatNickname;
    private String qqOpenId;
    private String qqNickname;

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    public String getWechatNickname() {
        return wechatNickname;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getQqNickname() {
        return qqNickname;
    }
}
