/*
 * Stand-in for the ad network's SDK, which no package registry serves. Ads are not rebuilt here:
 * init sets nothing up, so no ad ever loads.
 */
package com.zer.android;

import android.content.Context;

public class ZAndroidSDK {
    public static void init(Context context) {
    }
}
