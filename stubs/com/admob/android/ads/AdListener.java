/*
 * Stand-in for the AdMob SDK's AdListener, an ad service that this project does not ship: only the
 * callbacks that FaceGame implements.
 */
package com.admob.android.ads;

public interface AdListener {
    void onFailedToReceiveAd(AdView adView);

    void onFailedToReceiveRefreshedAd(AdView adView);

    void onReceiveAd(AdView adView);

    void onReceiveRefreshedAd(AdView adView);
}
