// Stand-in for the Glide image loader (its jar needs the support library's fragments, which Maven
// does not serve as a jar): Glide.with(context).load(resId).into(imageView) shows that drawable.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class Glide {

    private Integer resId;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(Integer resId) {
        this.resId = resId;
        return this;
    }

    public void into(ImageView view) {
        view.setImageResource(resId);
    }
}
