/*
 * Stand-in for the app's ad hook, which came with the ad SDK (see ZAndroidSDK). No ad ever loads:
 * the banner reports an error so its area stays hidden, and the full-screen ad shows nothing.
 */
package com.valrolio.fakecall.activity;

import android.app.Activity;
import android.widget.RelativeLayout;

public class Ads {
    public interface OnAdsError {
        void onError();

        void onAdLoaded();
    }

    /** Banner ad into the given container. */
    public static void loadBanner(Activity activity, RelativeLayout container, OnAdsError listener) {
        listener.onError();
    }

    /** Full-screen ad. */
    public static void showFullScreenAd(Activity activity) {
    }
}
