// Stand-in for the Google Mobile Ads SDK: the banner is a plain grey view of the ad size; no ad
// is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    public String adUnitId;
    public AdSize adSize;
    public AdRequest cargado;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinimumHeight((int) (adSize.alto * getResources().getDisplayMetrics().density));
    }

    // As tall as its ad size, not as tall as the container offers.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Only keeps the request; the SDK fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        cargado = request;
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
