package com.elnomex.seats.model.bean;

/**
 * json格式数据公共类
 *
 */

public class JsonDataBean {
}
