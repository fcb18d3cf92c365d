/*
 * Load state of an ad image or icon; AdResponse moves it from LOADING to READY.
 */
package com.renbezo.network;

public enum AssetState {
  READY,
  LOADING
}
