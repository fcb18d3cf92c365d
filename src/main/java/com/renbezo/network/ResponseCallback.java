/*
 * Callback taking one parsed AdHttpResponse through onResponse.
 */
package com.renbezo.network;

public interface ResponseCallback {

  void onResponse(AdHttpResponse response);
}
