// Stand-in for an image loading library: c_2.a(context).a(resId).a(imageView) shows that drawable.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

public class c_2 {

    private Integer resId;

    public static c_2 a(Context context) {
        return new c_2();
    }

    public c_2 a(Integer resId) {
        this.resId = resId;
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource(resId);
    }
}
