/*
 * Exposes public handlers taking a View for manual checks. One sends an SD format command through
 * the P2P handler; the rest call StrangerApi with fixed ids to query, create and delete stranger
 * records and user faces, showing onSuccess or onFail in a toast. The create and add calls turn a
 * bundled drawable into JPEG bytes by passing it through drawableToBitmap and then bitmapToBytes.
 * The lifecycle hooks required by BaseActivity are left empty.
 */
package com.obbetia.zhikong.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;

import com.p2p.core.P2PHandler;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.StrangerApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.ToastUtils;

import java.io.ByteArrayOutputStream;

@ActivityConfig(layout = R.layout.activity_test, showTitle = false, showBack = true, title = R.string.lab_air_conditioner, backIcon = R.drawable.selector_back)
public class TestActivity extends BaseActivity {

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The password is first passed through EntryPassword, and that result, not the plain text,
     * goes to setSdFormat along with the fixed first argument; the last argument is passed
     * unchanged.
     */
    public void testSD(View view) {
        String epassword = P2PHandler.getInstance().EntryPassword("DEVICE_PASSWORD");
        P2PHandler.getInstance().setSdFormat("9010874",epassword,16);
    }

    public void getFriend(View view) {
        // This query and getStrenger differ only in the second argument, 2 here and 1 there; both
        // use the same id and toast only the outcome, not the response data.
        StrangerApi.queryStrangers(123L, 2, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                ToastUtils.showToast("onSuccess");
            }

            @Override
            public void onFail(String message) {
                ToastUtils.showToast("onFail");
            }
        });
    }

    public void getStrenger(View view) {
        StrangerApi.queryStrangers(123L, 1, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                ToastUtils.showToast("onSuccess");
            }

            @Override
            public void onFail(String message) {
                ToastUtils.showToast("onFail");
            }
        });
    }

    public void createStranger(View view) {
        // Image conversion runs inside the try, so a failure while drawing or compressing shows up
        // as a toast with the exception message instead of crashing the activity.
        try {
            // The format string must match the bytes sent: bitmapToBytes always encodes JPEG,
            // hence "jpg".
            StrangerApi.createStranger("jpg", bitmapToBytes(drawableToBitmap(getResources().getDrawable(R.drawable.device_logo_co))), 123L, 123L, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object response) {
                    ToastUtils.showToast("onSuccess");
                }

                @Override
                public void onFail(String message) {
                    ToastUtils.showToast("onFail");
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    public void removeStranger(View view) {
        // Deletes by a single fixed record id, whereas the face delete below takes two ids.
        StrangerApi.deleteStranger(143363434071650304L, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                ToastUtils.showToast("onSuccess");
            }

            @Override
            public void onFail(String message) {
                ToastUtils.showToast("onFail");
            }
        });
    }

    public void addUserFace(View view) {
        try {
            // Uses the same image pipeline and error handling as createStranger, but sends the
            // bytes to addUserFace.
            StrangerApi.addUserFace("jpg", bitmapToBytes(drawableToBitmap(getResources().getDrawable(R.drawable.device_logo_co))), 123L, 123L, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object response) {
                    ToastUtils.showToast("onSuccess");
                }

                @Override
                public void onFail(String message) {
                    ToastUtils.showToast("onFail");
                }
            });
        } catch (Exception e) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    public void removeUserFace(View view) {
        // Removes a face by the same pair of ids that addUserFace sends.
        StrangerApi.deleteUserFace(123L, 123L, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                ToastUtils.showToast("onSuccess");
            }

            @Override
            public void onFail(String message) {
                ToastUtils.showToast("onFail");
            }
        });
    }

    /** * Bitmap转换成Bytes * @param bm Bitmap * @return byte[] */
    public byte[] bitmapToBytes(Bitmap bm) { ByteArrayOutputStream baos = new ByteArrayOutputStream(); bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); return baos.toByteArray(); }

    /**Drawable转换成Bitmap * @param drawable Drawable * @return Bitmap */
    public Bitmap drawableToBitmap(Drawable drawable) {
        // 取drawable的长宽
        int w = drawable.getIntrinsicWidth();
        // The bitmap takes the drawable's intrinsic size; a drawable without one, such as a plain
        // color, reports -1, which createBitmap rejects with an exception that the callers' try
        // blocks catch.
        int h = drawable.getIntrinsicHeight();
        // 取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // The config chosen above keeps alpha with ARGB_8888 for any non-opaque drawable and uses
        // the smaller RGB_565 for opaque ones; this canvas then draws straight into that bitmap.
        Canvas canvas = new Canvas(bitmap); // 建立对应bitmap的画布
        // Bounds must be set before draw, otherwise the drawable paints into whatever bounds it
        // last had; matching them to the bitmap fills it exactly.
        drawable.setBounds(0, 0, w, h); drawable.draw(canvas); // 把drawable内容画到画布中
        // bitmapToBytes later encodes this bitmap as JPEG at quality 100, which drops any alpha
        // kept by ARGB_8888.
        return bitmap; }
}
