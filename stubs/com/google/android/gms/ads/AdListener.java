/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it never loads an ad,
 * so every action that waits for one runs at once.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
