/*
 * Shows one of two QR images, chosen by the "mode" intent extra: a fixed drawable in about mode,
 * or a code generated from the current family in family mode. In family mode initData shows the
 * loading dialog and defers the work through a delayed handler message, whose arrival runs
 * loadFamilyInfo. That method fills both titles and builds the content string with encodeFamilyId.
 * It then renders the bitmap from that string and only after that shows the save button bound to
 * that exact bitmap.
 */
package com.obbetia.zhikong.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.util.ByteEncoder;
import com.obbetia.zhikong.util.ImageSaver;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * 二维码显示页面，根据 mode 显示
 * a.关注二维码
 * b.当前家庭的二维码
 */
@ActivityConfig(layout = R.layout.activity_qr_code, fullScreen = false, showBack = true, leftIcon = R.drawable.selector_back)
public class QRCodeActivity extends BaseActivity {

    //页面打开模式
    private final int modeAbout = 0;//关于 关注二维码
    private final int modeFamily = 1;//家庭二维码

    private TextView titleOne;
    private TextView titleTwo;
    private ImageView qrCodeImage;
    private Button saveButton;
    //当前模式
    private int mode;

    @Override
    protected void handleMessage(Message msg) {
        // msg.what is ignored, so any message that reaches this method rebuilds the family code.
        loadFamilyInfo();
    }

    @Override
    protected void bindViews() {
        titleOne = (TextView) findViewById(R.id.title01);
        titleTwo = (TextView) findViewById(R.id.title02);
        qrCodeImage = (ImageView) findViewById(R.id.qr_code_img);
        saveButton = (Button) findViewById(R.id.btn_save);

    }

    @Override
    protected void initData() {
        loadingDialog = new MessageDialog(this);

        //获取传递的mode，根据传递的值，加载页面上几个内容
        mode = getIntent().getIntExtra("mode", modeAbout);
        // A missing extra falls back to about mode; a value other than 0 or 1 sets no title and
        // leaves every view as the layout defines it.
        if (mode == modeAbout) {
            titleBar.setTitleText(getString(R.string.mine_about_us_wx));
            titleOne.setText(getString(R.string.app_name));
            titleTwo.setText(getString(R.string.mine_scan_follow));
            qrCodeImage.setImageResource(R.drawable.img_gfwx);
        } else if (mode == modeFamily) {
            titleBar.setTitleText(getString(R.string.family_qr_core));
            loadingDialog.showMessage(getString(R.string.base_loading));
            // Generation is posted 100 ms later through the handler instead of running inline,
            // after the loading message has been requested.
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public void leftIconClick(View v) {
        super.leftIconClick(v);
        finish();
    }

    /**
     * 获取当前家庭信息，再根据家庭id生成家庭二维码
     */
    private void loadFamilyInfo() {
        final Family family = UserBeanUtil.getCurrentFamily();
        // Without a current family no code is built, and the save button is neither made visible
        // nor given a listener.
        if (family == null) {
            ToastUtils.showToast(getString(R.string.device_not_family));
            loadingDialog.dismissDelayed(1);
        } else {
            titleOne.setText(family.getName());
            titleTwo.setText(family.getDescription());

            //生成家庭二维码
            encodeFamilyId(family);
            // encodeFamilyId must run first, because createImage reads the qrContent field it
            // sets. The image is 500 by 500 and has the logo drawable passed in.
            Bitmap mBitmap = CodeUtils.createImage(qrContent, 500, 500,
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_as_logo));
            qrCodeImage.setImageBitmap(mBitmap);
            final Bitmap qrBitmap = mBitmap;
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A random UUID file name gives each save its own file, so repeated saves
                        // do not reuse a name.
                        ImageSaver.saveImage(QRCodeActivity.this, qrBitmap, UUID.randomUUID().toString() + ".png");
                        ToastUtils.showToast(getString(R.string.family_code_save_success));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getString(R.string.family_code_save_fail));
                    }
                }
            });
            if (loadingDialog != null && loadingDialog.isMessageShowing()) {
                loadingDialog.dismissDelayed(1);
            }
        }
    }

    /**
     * Set by encodeFamilyId and read when the bitmap is rendered; being public, it also exposes
     * the last content built.
     */
    public String qrContent = "";

    /**
     * 二维码内容格式 类似：afasdfasdfa##12345，再加密
     * 目前12345固定不变
     *
     * @param family
     */
    public void encodeFamilyId(Family family) {
        // For a family id of 42 this builds "42##12345" before encoding.
        String familyId = family.getId() + "##" + "12345";
        qrContent = familyId;
        // If encoding throws, the exception is only printed and qrContent keeps the unencoded
        // string, which then goes into the image. "UTF8" is a charset alias Java accepts for
        // UTF-8.
        try {
            //加密内容
            qrContent = new ByteEncoder().encode(qrContent.getBytes("UTF8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
