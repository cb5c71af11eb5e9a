package com.cydara.entity;

/**
 * 请求模式: RELEASE 用云服务的域名, DEBUG 用设定的测试地址
 */
public enum HttpMode {
    RELEASE, DEBUG
}
