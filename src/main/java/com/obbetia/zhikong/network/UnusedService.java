/*
 * Declares no request methods, so a Retrofit proxy built from it has nothing to call.
 */
package com.obbetia.zhikong.network;

public interface UnusedService {
}
