// Stand-in for an ad service's AdChoices view: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b_2 extends View {

    public b_2(Context context, n ad, boolean expandable) {
        super(context);
    }
}
