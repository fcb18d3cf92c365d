/*
 * Receives a validation outcome together with the URL it was for.
 */
package com.renbezo.network;

public interface ResultCallback
{
    void onValidated(Boolean result, String url);
}
