/*
 * Creates AdRequest objects through a private static instance; each create call builds a new
 * request from the given placement, preloading flag and slot count.
 */
package com.renbezo.network;

public class AdRequestFactory {

    private static AdRequestFactory instance = new AdRequestFactory();

    public static AdRequest create(String placementName, boolean preloading, int slots) {
        return instance.newRequest(placementName, preloading, slots);
    }

    private AdRequest newRequest(String placementName, boolean preloading, int slots) {
        return new AdRequest(placementName, preloading, slots);
    }

}
