/*
 * Verifies with the server the gateway that ConfigWiFiActivity configured, using the GatewayInfo2
 * passed as "proGateway", the logged-in user id, the gateway's snid and its password.
 * verifyGateway runs once from initData and again each time refresh is called. Its callback shows
 * the loading view on start and the failure view on failure. Success stores the numeric snid and
 * moves on to CreateFamilyActivity, while a failure message that names the gateway offers to open
 * CnBindActivity instead.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.GatewayApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.gateway.GatewayInfo2;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;

@ActivityInitParams(layoutId = R.layout.activity_config_wifi_gateway, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_config_wifi,
        leftIconRes = R.drawable.selector_back)
public class ConfigWifiGateWayActivity extends BaseActivity {

    private RelativeLayout loadingLayout, failLayout;
    /**
     * Read from the intent before super.onCreate; verifyGateway dereferences it, so the extra must
     * be present.
     */
    private GatewayInfo2 gatewayInfo;
    private  AlertDialog dialog3;

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gatewayInfo = (GatewayInfo2) getIntent().getSerializableExtra("proGateway");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        loadingLayout = findViewById(R.id.rl_loading);
        failLayout = findViewById(R.id.rl_fail);
    }

    @Override
    protected void initData() {
        dialog = new MessageDialog(this);
        verifyGateway();
    }

    public void refresh(View view) {
        verifyGateway();
    }

    public void cancle(View view) {
        finish();
    }


    /**
     * Not loading means the failure view is shown, since this screen has no other state to show.
     */
    private void showLoading(boolean show) {
        if (show) {
            failLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 验证网关
     */
    private void verifyGateway() {
        // The 8-character snid is byte-reversed and parsed as hex, e.g. "12345678" becomes
        // "78563412", which is 2018915346. A null or non-hex snid makes parseLong throw
        // NumberFormatException.
        final long snid = Long.parseLong(reverseSnid(gatewayInfo.getSnid()), 16);
        String cryptoKey = gatewayInfo.getUsingPassword();
        long uid = UserBeanUtil.getUserId();
        GatewayApi.verifyGatewayPassword(uid, snid, cryptoKey, new ResultCallback<CommonResponse>() {

            @Override
            public void onStart() {
                showLoading(true);
            }

            @Override
            public void onSuccess(CommonResponse response) {
                LogUtil.logError("ZM","response = " + response);
                // The numeric snid is saved for the user before this screen is replaced by
                // CreateFamilyActivity.
                UserBeanUtil.setGatewaySnid(snid);
                Intent intent = new Intent(ConfigWifiGateWayActivity.this, CreateFamilyActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(String errMsg) {
                showLoading(false);
                // Errors are sorted by their text: ones that name the gateway open the join
                // dialog, network errors ask the user to switch networks and tap refresh, and any
                // other error is shown as it is.
                if (errMsg.contains("网关")) {
                    showJoinDialog(errMsg);
                } else if (errMsg.contains("网络异常")) {
                    ToastUtils.showToast("请手动切换到正常网络,然后点击重新连接");
                }else {
                    ToastUtils.showToast(errMsg);
                }

            }
        });
    }

    /**
     * Swaps the order of the four two-character pairs of an 8-character string; a string of any
     * other length, an empty string or null is returned unchanged.
     */
    private String reverseSnid(String snidStr) {
        if (TextUtils.isEmpty(snidStr) || snidStr.length() != 8) {
            return snidStr;
        }
        return snidStr.substring(6, 8) + snidStr.substring(4, 6) +
                snidStr.substring(2, 4) + snidStr.substring(0, 2);
    }


    @Override
    public void leftIconClick(View v) {
        finish();
    }

    private void showJoinDialog(String msg) {
        // A new dialog is built on each call; confirming opens CnBindActivity and closes this
        // screen, while cancel only dismisses the dialog.
        dialog3 = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_device_add_notice, null);
        TextView txtMsg = view.findViewById(R.id.txt_msg);
        TextView cancle = view.findViewById(R.id.txt_cancle);

        txtMsg.setText(msg + ",去加入家庭？");

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.dismiss();
            }
        });
        TextView txtOk = view.findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog3.dismiss();
                Intent intent = new Intent(ConfigWifiGateWayActivity.this, CnBindActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog3.setView(view);
        dialog3.setCanceledOnTouchOutside(false);
        dialog3.show();
    }


}
