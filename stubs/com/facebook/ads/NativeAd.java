// Stand-in for an ad service's native ad: no network; loading reports a placeholder ad as loaded
// on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
    }

    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "Ad placeholder";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Drawable getAdIcon() {
        return new ColorDrawable(Color.GRAY);
    }

    public static void downloadAndDisplayImage(Drawable icon, ImageView view) {
        view.setImageDrawable(icon);
    }

    /**
     * Registers nothing, so taps never reach onAdClicked and onLoggingImpression is never called.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
