/*
 * Shows the about screen. Two text views get the app's version name with a "V" prefix, and three
 * rows each start an action: a Bugly upgrade check, opening StatementActivity, or a dialog showing
 * a single image drawable. handleUiMessage is empty, so all work happens in click listeners.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.util.NetworkUtil;
import com.tencent.bugly.beta.Beta;

@ActivityInitParams(
        layoutId = R.layout.activity_mine_about_us,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_about_us,
        leftIconRes = R.drawable.selector_back
)
public class MineAboutUsActivity extends BaseActivity {
    private TextView versionText;
    private TextView versionCodeText;
    private LinearLayout upgradeLayout;
    private LinearLayout statementLayout;
    private LinearLayout imageLayout;
    private AlertDialog imageDialog;
    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        versionText = (TextView) findViewById(R.id.tx_version);
        // Both views are given the version name; neither is given a version code.
        versionCodeText = (TextView) findViewById(R.id.version_code);
        upgradeLayout = (LinearLayout) findViewById(R.id.ll1);
        statementLayout = (LinearLayout) findViewById(R.id.ll2);
        imageLayout = (LinearLayout) findViewById(R.id.ll3);
    }

    @Override
    protected void initData() {
        versionText.setText("V" + NetworkUtil.getVersionName(this));
        versionCodeText.setText("V" + NetworkUtil.getVersionName(this));
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrade check and any prompt that follows are left to the Bugly Beta module;
                // nothing in this class handles the outcome.
                Beta.checkUpgrade(true,false);

            }
        });
        statementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineAboutUsActivity.this, StatementActivity.class);
                startActivity(intent);
            }
        });
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDialog();
            }
        });
    }

    /**
     * Each tap builds a new dialog and overwrites imageDialog; the dialog only wraps an ImageView
     * holding the drawable and adds no buttons.
     */
    private void showImageDialog() {
        imageDialog = new AlertDialog.Builder(this).create();
        ImageView imageView = new ImageView(this);
        Drawable drawable = getResources().getDrawable(R.drawable.img_gfwx);
        imageView.setImageDrawable(drawable);
        imageDialog.setView(imageView);
        imageDialog.show();
    }

    @Override
    public void leftIconClick(View v) {
        // The base-class handling runs first, then finish closes this screen.
        super.leftIconClick(v);
        finish();
    }
}
