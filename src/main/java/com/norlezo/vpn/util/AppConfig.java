/*
 * Copies the promo flag, link and three images from resources into static fields. They stay false
 * or null until load() runs. Each call re-reads and decodes them, replacing what an earlier call
 * set.
 */
package com.norlezo.vpn.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlezo.vpn.R;

/**
 * The end promo's settings, read from the app's resources.
 */
public class AppConfig {

    public static boolean promoEnabled;
    public static String promoUrl;
    public static Bitmap promoNoBitmap;
    public static Bitmap promoInstallBitmap;
    public static Bitmap promoBannerBitmap;

    public static void load(Context context) {
        Resources res = context.getResources();
        promoEnabled = res.getBoolean(R.bool.promo_enabled);
        promoUrl = res.getString(R.string.promo_url);
        // decodeResource returns null when a resource cannot be decoded as an image.
        promoNoBitmap = BitmapFactory.decodeResource(res, R.drawable.promo_no);
        promoInstallBitmap = BitmapFactory.decodeResource(res, R.drawable.promo_install);
        promoBannerBitmap = BitmapFactory.decodeResource(res, R.drawable.promo_banner);
    }
}
