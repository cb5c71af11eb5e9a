// Stand-in for xUtils 2 (not served): the image loader. display reads the image at the address
// (http or a file path) on a worker thread, decodes it and sets it on the view on the main
// thread; an image that can't be had leaves the view as it is.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }

    public void display(final ImageView container, final String uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = uri.startsWith("/") ? new FileInputStream(uri) : new URL(uri).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                container.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // no image: the view stays as it is
                }
            }
        }).start();
    }

    public void clearCache() {
    }
}
