// A stand-in for the ad SDK, which can't be had here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
