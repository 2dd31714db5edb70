/*
 * Registers with the JPush SDK through JCommonService, adding no behavior.
 */
package com.elnomex.seats.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
