/*
 * Lets a logged-in user add a gateway or join an existing family. A gateway can be bound by
 * scanning its QR code or through HDWifiListActivity. A family is joined by scanning an invite
 * code. The bind and join buttons set bindMode, check the camera permission and open the zxing
 * CaptureActivity. Binding uses request code 1 and joining uses 2, and onActivityResult routes
 * each result by that code. A bind code is parsed into a hex gateway number and a password, which
 * GatewayApi verifies before CreateFamilyActivity opens. A join code gives familyId and
 * gatewaySnid; after a nickname dialog and FamilyApi.inviteMember, the family list is reloaded and
 * MainActivity opens.
 */
package com.obbetia.zhikong.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.api.GatewayApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.bean.UserDto;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.ByteEncoder;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.List;

/**
 * 绑定页面
 */

@ActivityInitParams(
        layoutId = R.layout.activity_bind,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_bind,
        leftIconRes = R.drawable.selector_back
)
public class CnBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Gateway number taken from a join scan. It is kept in a field so the join callback can store
     * it once the server accepts the request.
     */
    private long gatewaySnid;
    /**
     * Set to the current user in handleJoinResult and later sent to inviteMember as the inviter
     * id.
     */
    private long userId;

    /**
     * Set by handleJoinResult before message 6 is posted, because handleUiMessage passes these
     * fields, not local values, to showPasswordDialog.
     */
    private long familyId;
    private UserDto userDto;
    /**
     * Nickname dialog. It is held in a field so the Cancel and Join listeners created with it can
     * dismiss it.
     */
    private android.app.AlertDialog dialog2;

    /**
     * Runs on the UI thread for messages posted by the API callbacks. 1 shows a progress text. 2
     * shows a success text, closes it after 500 ms and posts 5 one second later. 4 shows an error
     * for 1000 ms. 6 opens the nickname dialog.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 1:
                dialog.showMessage((String)msg.obj);
                break;
            case 2:
                dialog.showMessage((String) msg.obj).dismissDelayed(500);
                handler.sendEmptyMessageDelayed(5, 1000);
                break;
            case 4:
                dialog.showMessage((String)msg.obj).dismissDelayed(1000);
                break;
            case 6:
                showPasswordDialog(familyId, userId);
                break;
        }
    }

    private Button btnBind;
    private Button btnJoin;
    private Button btnWifiBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDto = ( UserDto ) getIntent().getSerializableExtra("toBind");
    }

    @Override
    protected void initViews() {
        btnBind = (Button) findViewById(R.id.btn_bind);
        btnJoin = (Button) findViewById(R.id.btn_join);
        btnWifiBind = (Button) findViewById(R.id.btn_wifi_bind);
    }

    @Override
    protected void initData() {
        btnBind.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        btnWifiBind.setOnClickListener(this);
        // The inherited dialog must exist before any API callback posts a message, because
        // handleUiMessage uses it directly.
        dialog = new MessageDialog(this);
    }
    
    @Override
    public void leftIconClick(View v) {
        // Back clears the saved login password and opens the code login page. It does not finish
        // this activity.
        PrefsUtil.remove("loginPwd");
        this.startActivity(new Intent(this, CodeLoginActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                bind();
                break;
            case R.id.btn_wifi_bind:
                // Wi-Fi binding reuses request code 1, so its result also goes through
                // handleBindResult and is read from the same result_type and result_string extras
                // as a scan.
                bindMode = true;
                Intent intent = new Intent(this, HDWifiListActivity.class);
                intent.putExtra("isBind", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_join:
                startJoinScan();
                break;
        }
    }

    /**
     * Set by each button before the permission check, because onPermissionGranted reads it to
     * choose request code 1 (bind) or 2 (join).
     */
    private boolean bindMode = true;

    private void bind() {
        bindMode = true;
        // If the camera permission is already held, the scanner opens at once. Otherwise
        // permission is requested with code 1, and the scanner opens from onPermissionGranted.
        if(checkPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.CAMERA})){
            onPermissionGranted();
        }else{
            requestPermissions(1,new String[]{Manifest.permission.CAMERA});
        }
    }

    private void startJoinScan() {
        bindMode = false;
        if(checkPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.CAMERA})){
            onPermissionGranted();
        }else{
            requestPermissions(1,new String[]{Manifest.permission.CAMERA});
        }
    }

    /**
     * Both branches open the same scanner. Only the isBind extra and the request code differ, and
     * that code later decides which parser reads the result.
     */
    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        if (bindMode) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("isBind", true);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("isBind", false);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Each handler returns quietly when data is null.
        if (requestCode == 1) {
            handleBindResult(data);
        } else if (requestCode == 2) {
            handleJoinResult(data);
        }
    }

    /**
     * result_type 1 carries scanned text and 2 is reported as a QR error along with its text. If
     * ByteEncoder.decode throws, the exception is printed and the raw scanned text is parsed
     * instead, so it must itself have the familyId##gatewaySnid form.
     */
    private void handleJoinResult(Intent data) {
        if ( data != null ) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                ToastUtils.showToast("二维码错误");
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                ByteEncoder encoder = new ByteEncoder();
                try {
                    result = encoder.decode(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 格式: familyId##gatewaySnid
                if (!TextUtils.isEmpty(result) && result.contains("##")) {
                    String []ls = result.split("##");
                    try {
                        // For "12##345", familyId becomes 12 and gatewaySnid 345. "12##" splits
                        // into one element, so ls[1] throws ArrayIndexOutOfBoundsException. That
                        // exception, like a non-numeric part, is caught below and shown as a QR
                        // error.
                        gatewaySnid = Long.valueOf(ls[1]);
                        familyId = Long.valueOf(ls[0]);
                    } catch (RuntimeException e) {
                        ToastUtils.showToast("二维码错误");
                        return;
                    }
                    userId = UserBeanUtil.getUserId();
                    // The nickname dialog opens 500 ms later through message 6, which reads the
                    // fields just assigned.
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {
                    ToastUtils.showToast("二维码错误");
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToast("二维码错误 " + bundle.getString("result_string"));
            }
        }
    }

    /**
     * Example: for "XYZ1A2BGT00pass9876", gtIndex is 7 and index is 11. The gateway text is
     * substring(3, 7) = "1A2B", parsed as hex to 6699. The password is everything after "pass":
     * "9876".
     */
    private void handleBindResult(Intent data) {
        if ( data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                ToastUtils.showToast("二维码错误");
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");

                // 网关号(十六进制)位于第3位与"GT"之间, 密码位于"pass"之后
                int index = result.lastIndexOf("pass");
                int gtIndex = result.lastIndexOf("GT");
                // Only "pass" is checked here. A missing "GT" makes gtIndex -1, and substring then
                // throws. That exception, a non-hex gateway text or a "GT" before position 3 all
                // end in the catch below.
                if (index != -1) {
                    try {
                        String gateway = result.substring(3, gtIndex);
                        String password = result.substring(index + 4);
                        bindGateway(Long.parseLong(gateway,16), password);
                    } catch (RuntimeException e) {
                        ToastUtils.showToast("二维码错误");
                    }
                } else {
                    ToastUtils.showToast("二维码错误");
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToast("二维码错误 " + bundle.getString("result_string"));
            }
        }
    }

    /**
     * Verifies the gateway password for the current user. onStart posts message 1, success posts
     * 2, stores the gateway and moves on to creating a family, and failure posts 4 with the error
     * text.
     */
    private void bindGateway(final long snid, String password) {
        GatewayApi.verifyGatewayPassword(UserBeanUtil.getUserId(), snid, password, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = "开始绑定";
                handler.sendMessage(message);
            }

            public void handleResponse(CommonResponse response) {
                LogUtil.logError("ZM", "response = " + response);
                Message message = Message.obtain();
                message.what = 2;
                message.obj = "绑定成功";
                handler.sendMessage(message);
                // The gateway number is stored through UserBeanUtil before finish, so it outlives
                // this activity's fields.
                UserBeanUtil.setGatewaySnid(snid);
                Intent intent = new Intent(CnBindActivity.this, CreateFamilyActivity.class);
                startActivity(intent);
                // Finishing removes the bind page, so Back from CreateFamilyActivity does not
                // return here.
                finish();
            }

            @Override
            public void onFail(String error) {
                LogUtil.logError("ZM", "userid = " + error);
                Message message = Message.obtain();
                message.what = 4;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Asks the server to add the current user to familyId under the given nickname. On success,
     * the scanned gateway and family id are stored, and then loadFamilies does the navigation.
     */
    private void requestJoinFamily(final long familyId, String alias, long inviterId) {
        FamilyApi.inviteMember(familyId, alias, inviterId, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onStart() {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = "开始申请";
                handler.sendMessage(message);
            }

            public void handleResponse(CommonResponse response) {
                UserBeanUtil.setGatewaySnid(gatewaySnid);
                UserBeanUtil.setFamilyId(""+familyId);
                // loadFamilies runs asynchronously, so the success message below is shown while
                // the family list is still loading.
                loadFamilies();

                Message message = Message.obtain();
                message.what = 2;
                message.obj = "申请成功";
                handler.sendMessage(message);
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 4;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the user's families. A null response only shows a toast and stays on this page.
     * Otherwise a non-null list is saved and MainActivity replaces this activity. A failure only
     * shows the error.
     */
    private void loadFamilies() {
        FamilyApi.getFamilies(UserBeanUtil.getUserId(), new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((CommonResponse) o);
            }

            @Override
            public void onFail(String error) {
                ToastUtils.showToast(error);
            }

            public void handleResponse(CommonResponse<List<Family>> response) {
                System.out.println("onSuccess = " + response);
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }
                if (response.getData() != null) {
                    UserBeanUtil.setFamilies(response.getData());
                }
                Intent intent = new Intent(CnBindActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Asks for the nickname the user will have in the family. The text is trimmed and must be 1 to
     * 7 characters; "爸爸" passes, and 8 characters are rejected. On invalid input the dialog stays
     * open with a toast. Valid input closes it and sends the join request.
     */
    private void showPasswordDialog(final long familyId, final long userId) {
        // A new dialog is built on each call and replaces the one held in dialog2.
        dialog2 = new android.app.AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.dialog_input_cw, null);
        TextView cancelText = (TextView) view.findViewById(R.id.txt_cancle);
        TextView joinText = (TextView) view.findViewById(R.id.txt_join);
        final EditText aliasEdit = (EditText) view.findViewById(R.id.edt_cw);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        joinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v3) {
                String alias = aliasEdit.getText().toString().trim();

                if (TextUtils.isEmpty(alias)) {
                    ToastUtils.showToast("称谓不能为空");
                } else if (alias.length() > 7) {
                    ToastUtils.showToast("称谓不能超过7个字");
                } else {
                    dialog2.dismiss();
                    requestJoinFamily(familyId, alias, userId);
                }
            }
        });
        dialog2.setView(view);
        dialog2.show();
    }

    @Override
    protected void onFinishRequested() {
        finish();
    }
}
