package com.elnomex.seats.model.bean;

/** 服务器请求成功,并且响应数据为空:支持使用该bean
 * 服务器请求成功、响应data字段不为空时创建的bean不应继承该类*/
public class NoDataBean {}
