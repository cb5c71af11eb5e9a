/*
 * Lets the user edit their display name and submit it. confirm checks network, emptiness and
 * length, remembers the name in submittedName, and sends the user id and name through
 * AccountApi.verifyPassword. handleModifyResult then reads the response code; on success the new
 * name goes into UserBeanUtil and the screen closes, and MineInformationActivity shows it in
 * onResume.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.InputViewWithText;

@ActivityInitParams(layoutId = R.layout.activity_modify_name, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_modify_name, leftIconRes = R.drawable.selector_back)
public class ModifyNameActivity extends BaseActivity {

    private InputViewWithText nameInput;

    /**
     * Set just before the request so handleModifyResult saves exactly the text that was sent, even
     * if the input changes meanwhile.
     */
    private String submittedName;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        nameInput = findViewById(R.id.name);
    }

    @Override
    protected void initData() {
        // Prefilled with the current name from UserBeanUtil.
        nameInput.setInputText(UserBeanUtil.getUserName());
    }

    public void confirm(View view){
        // With no network nothing happens and no message is shown.
        if (NetworkUtil.isNetworkAvailable()) {
            String name = nameInput.getInputText();
            if (TextUtils.isEmpty(name)){
                ToastUtils.showToast("用户名不能为空");
            }else if (name.length()>16){
                ToastUtils.showToast("名称长度最长16位");
            }else {
                submittedName = name;
                AccountApi.verifyPassword(UserBeanUtil.getUserId(), name, new ResultCallback() {
                    @Override
                    public void onStart() {}
                    @Override
                    public void onSuccess(Object object) {
                        CommonResponse response = (CommonResponse) object;
                        if (response == null) {
                            ToastUtils.showToast("服务器返回异常");
                            return;
                        }

                        handleModifyResult(response);
                    }

                    @Override
                    public void onFail(String error) {
                        System.out.println("error = "+error);
                        ToastUtils.showToast("请求失败");
                    }
                });
            }
        }
    }
    /**
     * Code "1" saves the name and closes; an empty code shows the already-registered string; any
     * other code shows the server's message and keeps the screen open.
     */
    private void handleModifyResult(CommonResponse response) {
        String responseCode = response.getCode();
        if (responseCode.equals("1")) {
            // The name saved is the one that was sent to the server.
            UserBeanUtil.setUserName(submittedName);
            ToastUtils.showToast(getString(R.string.lab_edit_success));
            finish();
        }else if (responseCode.equals("")){
            ToastUtils.showToast(getString(R.string.lab_already_regist));
        }else {
            ToastUtils.showToast(response.getMsg());
        }
    }



    @Override
    public void leftIconClick(View view) {
        finish();
    }
}
