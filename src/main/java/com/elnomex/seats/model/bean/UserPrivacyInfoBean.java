package com.elnomex.seats.model.bean;

/**
 * Privacy information returned by ServerApi.getPrivacyInfo and handed to the splash view. No
 * caller reads a field of it yet.
 */
public class UserPrivacyInfoBean {
}
