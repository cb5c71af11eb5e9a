/*
 * Receives a gateway request's outcome: a result object on success or a message on failure.
 */
package com.obbetia.zhikong.gateway;

public interface ConfigCallback {

    public void onSuccess(Object result);

    public void onFailure(String info);
}
