/*
 * Stand-in for the AdMob SDK's AdManager, an ad service that this project does not ship: it keeps
 * the settings that FaceGame gives and fetches nothing.
 */
package com.admob.android.ads;

public class AdManager {
    private static String[] testDevices;
    private static String publisherId;

    public static void setTestDevices(String[] devices) {
        testDevices = devices;
    }

    public static void setPublisherId(String id) {
        publisherId = id;
    }
}
