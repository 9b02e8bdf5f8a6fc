/*
 * Stand-in for the AdMob SDK's AdView, an ad service that this project does not ship: a blank view
 * that takes the ad's place in the layout and keeps its listener. It never loads an ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
