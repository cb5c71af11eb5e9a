/*
 * Runs a form that either creates a new family or edits the current one, chosen by the "mode"
 * extra. The complete button checks both fields and then calls FamilyApi. A successful create
 * fetches the family list into UserBeanUtil and opens MainActivity, while a failed create offers
 * to go to CnBindActivity. A successful edit caches the new name and description, then closes the
 * screen. The inherited `dialog` shows progress and errors across all of these callbacks.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;

import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_create_family, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_create_family, leftIconRes = R.drawable.selector_back)
public class CreateFamilyActivity extends BaseActivity {
    private EditText familyNameEdit;//家庭名称
    private EditText familyDescEdit;//家庭描述
    private Button completeButton;//完成

    /**
     * 0 means create and 1 means edit; the click listener reads this field on every tap, so any
     * other value makes the complete button do nothing.
     */
    private int mode = 0;//创建家庭还是修改家庭
    /**
     * Defaults to 0 when the extra is missing; in edit mode it is used to prefill the description
     * and is the id sent by updateFamily.
     */
    private long familyId = 0;//家庭id
    private long gatewayId;//网关id
    /**
     * Rebuilt on each failed create; kept in a field so the two button listeners inside the dialog
     * can dismiss it.
     */
    private AlertDialog confirmDialog;//确认是否加入家庭对话框
    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        familyNameEdit = (EditText) findViewById(R.id.ed_family_name);
        familyDescEdit = (EditText) findViewById(R.id.ed_family_describe);
        completeButton = (Button) findViewById(R.id.complete);
    }

    @Override
    protected void initData() {
        mode = getIntent().getIntExtra("mode", 0);
        familyId = getIntent().getLongExtra("familyId", 0);
        gatewayId = getIntent().getLongExtra("gatewayId", 123456781L);
        // The name is prefilled from the current family, while the description is looked up by the
        // familyId extra.
        if (mode == 1) {
            toolbar.setTitleText("修改家庭");
            familyNameEdit.setText(UserBeanUtil.getCurrentFamilyName());
            familyDescEdit.setText(UserBeanUtil.getFamilyDesById(familyId));
        }

        // Must be assigned before any click, because every request callback below calls methods on
        // this dialog.
        dialog = new MessageDialog(this);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    createFamily();
                }else if (mode == 1){
                    updateFamily();
                }
            }
        });
    }

    private void createFamily() {
        String family = familyNameEdit.getText().toString();
        String familyDes = familyDescEdit.getText().toString();
        // The empty check runs on the untrimmed text; trimming happens only when the values are
        // sent.
        if (TextUtils.isEmpty(family)) {
            ToastUtils.showToast("家庭名称不能为空");
            return;
        }

        if (TextUtils.isEmpty(familyDes)) {
            ToastUtils.showToast("家庭描述不能为空");
            return;
        }

        // The gateway serial id and the user id come from UserBeanUtil, and the response data is
        // typed as Long.
        FamilyApi.createFamily(UserBeanUtil.getGatewaySnid(), family.trim(), familyDes.trim()
                , UserBeanUtil.getUserId(), new ResultCallback<CommonResponse<Long>>() {

                    @Override
                    public void onStart() {
                        dialog.showMessage(dialog.loadingText);
                    }

                    @Override
                    public void onSuccess(CommonResponse<Long> response) {
                        System.out.println("onSuccess = " + response);
                        // A null response only shows a toast and returns here.
                        if (response == null) {
                            ToastUtils.showToast("服务器返回异常");
                            return;
                        }
                        handleCreateResponse(response);//处理创建家庭的返回结果
                    }

                    @Override
                    public void onFail(String error) {
                        System.out.println("error = " + error);
                        dialog.dismissDelayed(1);
                        // On a request failure the loading dialog is closed almost at once, and
                        // the error text becomes the reason shown in the join-family prompt.
                        showJoinFamilyDialog(error);
                    }
                });
    }

    private void handleCreateResponse(CommonResponse response) {
        String code = response.getCode();
        // The code is compared as the string "1"; for any other code the server message is shown
        // in the dialog, dismissed after 1000, and also toasted.
        if (code.equals("1")) {//成功
            loadFamiliesAndOpenMain();//获取家庭列表并跳转到首页
        } else {
            String msg = response.getMsg();
            dialog.showMessage(msg).dismissDelayed(1000);
            ToastUtils.showToast(msg);
        }
    }

    private void updateFamily() {
        String family = familyNameEdit.getText().toString();
        String familyDes = familyDescEdit.getText().toString();
        if (TextUtils.isEmpty(family)) {
            ToastUtils.showToast("家庭名称不能为空");
            return;
        }

        if (TextUtils.isEmpty(familyDes)) {
            ToastUtils.showToast("家庭描述不能为空");
            return;
        }

        // Edits are sent for the familyId passed in the intent.
        FamilyApi.updateFamily(familyId, family.trim(), familyDes.trim()
                , UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {

                    @Override
                    public void onStart() {
                        dialog.showMessage(dialog.loadingText);
                    }

                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response == null) {
                            ToastUtils.showToast("服务器返回异常");
                            return;
                        }
                        handleEditResponse(response);
                    }

                    @Override
                    public void onFail(String error) {
                        dialog.showMessage(error).dismissDelayed(500);
                    }
                });
    }

    private void handleEditResponse(CommonResponse response) {
        String code = response.getCode();
        if (code.equals("1")) {//成功
            ToastUtils.showToast(getString(R.string.lab_edit_success));
            // The cache keys use UserBeanUtil's current family id, not familyId; for id 5 they are
            // "family5" and "familyDes5".
            UserBeanUtil.setCurrentFamilyName(familyNameEdit.getText().toString().trim());
            PrefsUtil.putString("family" + UserBeanUtil.getCurrentFamilyId(),
                    familyNameEdit.getText().toString().trim());
            PrefsUtil.putString("familyDes" + UserBeanUtil.getCurrentFamilyId(),
                    familyDescEdit.getText().toString().trim());
            finish();
        } else {
            dialog.dismissDelayed(1);
            ToastUtils.showToast(response.getMsg());
        }
    }

    /**
     * This second request runs after a successful create, so the new family is in UserBeanUtil
     * before MainActivity starts.
     */
    private void loadFamiliesAndOpenMain() {
        FamilyApi.getFamilies(UserBeanUtil.getUserId(), new ResultCallback<CommonResponse<List<Family>>>() {
            // Left empty so the loading dialog from the create request stays visible during this
            // request.
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(CommonResponse<List<Family>> response) {
                System.out.println("onSuccess = " + response);
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }
                dialog.dismissDelayed(1);
                // When the data is null the old family list is kept, but navigation to
                // MainActivity still happens.
                if (response.getData() != null) {
                    UserBeanUtil.setFamilies(response.getData());//获取所有家庭
                }
                Intent intent = new Intent(CreateFamilyActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(String error) {
                dialog.showMessage(error).dismissDelayed(500);
                ToastUtils.showToast(error);
            }
        });
    }


    @Override
    public void leftIconClick(View view) {
        // In create mode the toolbar back icon returns to CodeLoginActivity; in edit mode it only
        // closes the screen.
        if (mode == 0) {
            startActivity(new Intent(this, CodeLoginActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key repeats the toolbar icon's routing before the key is passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode == 0) {
                startActivity(new Intent(this, CodeLoginActivity.class));
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示是否去加入家庭的对话框
     */
    private void showJoinFamilyDialog(String error) {
        // Reuses the device-add notice layout; its message is the error text followed by a join
        // prompt.
        confirmDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_device_add_notice, null);
        TextView txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        TextView txtcancle = (TextView) view.findViewById(R.id.txt_cancle);
        txtMsg.setText(error + ",去加入家庭？");

        txtcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        TextView txtOk = (TextView) view.findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens CnBindActivity and finishes this screen; cancel only closes the
                // dialog and leaves the form open.
                confirmDialog.dismiss();
                Intent intent = new Intent(CreateFamilyActivity.this, CnBindActivity.class);
                startActivity(intent);
                finish();
            }
        });

        confirmDialog.setView(view);
        // Touching outside the dialog does not dismiss it, so the user has to pick one of the two
        // buttons.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }
}
