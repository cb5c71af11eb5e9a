package com.cydara.entity;

/**
 * 摄像机云的应答, 只读错误码与原因
 */
public class FeedbackInfoResult extends HttpResult {
}
