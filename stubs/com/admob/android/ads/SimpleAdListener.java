/*
 * Stand-in for the AdMob SDK's SimpleAdListener, an ad service that this project does not ship: an
 * AdListener whose callbacks do nothing.
 */
package com.admob.android.ads;

public class SimpleAdListener implements AdListener {
    public void onFailedToReceiveAd(AdView adView) {
    }

    public void onFailedToReceiveRefreshedAd(AdView adView) {
    }

    public void onReceiveAd(AdView adView) {
    }

    public void onReceiveRefreshedAd(AdView adView) {
    }
}
