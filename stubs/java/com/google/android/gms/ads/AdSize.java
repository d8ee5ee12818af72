// Stand-in for the Google Mobile Ads SDK: a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int ancho, alto;

    public AdSize(int ancho, int alto) {
        this.ancho = ancho;
        this.alto = alto;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int ancho) {
        // The height is always 50 here; the SDK computes it from the device and width.
        return new AdSize(ancho, 50);
    }
}
