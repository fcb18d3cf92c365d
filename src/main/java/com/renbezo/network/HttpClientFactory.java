/*
 * Builds Apache HTTP clients for the network tasks. Each call makes a new client with the same
 * fixed settings.
 */
package com.renbezo.network;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientFactory
{

    private static HttpClientFactory instance = new HttpClientFactory();

    public static DefaultHttpClient createClient()
    {
        // The 10000 ms value is used both as the connect timeout and as the socket read timeout.
        return instance.buildClient(10000);
    }

    private DefaultHttpClient buildClient(int timeoutMs)
    {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
        HttpConnectionParams.setSoTimeout(params, timeoutMs);
        // The socket buffer is 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return new DefaultHttpClient(params);
    }
}
