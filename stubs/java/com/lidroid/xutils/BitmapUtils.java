// Stand-in for xUtils 2 (not served): the image loader. There is no network here, so display
// leaves the view as it is.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }

    public void display(ImageView container, String uri) {
    }

    public void clearCache() {
    }
}
