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

public class n implements a_2 {

    private d listener;

    public n(Context context, String placementId) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(n.this);
            }
        });
    }

    /** Unregisters the ad's views. */
    public void z() {
    }

    /** Title. */
    public String i() {
        return "Sponsored";
    }

    /** Body. */
    public String k() {
        return "Ad placeholder";
    }

    /** Call to action. */
    public String l() {
        return "Open";
    }

    /** Icon. */
    public Drawable f() {
        return new ColorDrawable(Color.GRAY);
    }

    public static void a(Drawable icon, ImageView view) {
        view.setImageDrawable(icon);
    }

    /** Registers the clickable views. */
    public void a(View view, List<View> clickableViews) {
    }
}
