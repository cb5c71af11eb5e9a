/*
 * Collects a feedback type and text, then submits them through AccountApi. On start the type list
 * is fetched: the first type becomes the default, and the names fill typeNames while typeList
 * keeps the objects at matching indexes. The bottom picker shows typeNames and maps a tapped
 * position back into typeList, so the two lists must line up. confirm checks the choice and the
 * text, submits them, then hides the keyboard and closes on success.
 */
package com.obbetia.zhikong.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.FeedbackTypeAdapter;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.FeedBackType;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.BottomListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:意见反馈
 */
@ActivityInitParams(layoutId = R.layout.activity_feed_back,hasDrawer = false,hasToolbar = true,
        titleRes = R.string.lab_feedback,leftIconRes = R.drawable.selector_back)
public class FeedbackActivity extends BaseActivity {

    private LinearLayout typePicker;
    private TextView typeText;
    private EditText contentEdit;

    private BottomListDialog pickerDialog;
    private FeedbackTypeAdapter typeAdapter;
    /**
     * Display names for the picker; index i names typeList.get(i).
     */
    private List<String> typeNames = new ArrayList<>();
    private List<FeedBackType> typeList = new ArrayList<>();

    /**
     * Type sent with the feedback; while it is null (before the list loads, or after an empty
     * reply) confirm blocks submission.
     */
    private FeedBackType selectedType;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        typePicker = (LinearLayout) findViewById(R.id.pick_type);
        typeText = (TextView) findViewById(R.id.feed_type);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
    }

    @Override
    protected void initData() {
        typePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePicker();
            }
        });
        AccountApi.getFeedbackTypes(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((CommonResponse<List<FeedBackType>>) response);
            }

            @Override
            public void onStart() {

            }

            public void handleResponse(CommonResponse<List<FeedBackType>> response) {
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }
                typeList.clear();
                // A null or empty data list leaves no default type, so confirm asks the user to
                // pick one.
                if (response.getData() != null && response.getData().size() > 0) {
                    // Preselects the first type: with a reply of three types, the first is sent
                    // unless the user picks another.
                    selectedType = response.getData().get(0);
                    typeText.setText(response.getData().get(0).getName());
                    for (FeedBackType type : response.getData()) {
                        typeList.add(type);
                        typeNames.add(type.getName());
                    }

                    // Updates the adapter only if the picker has already been opened; otherwise
                    // showTypePicker supplies the names.
                    if (typeAdapter != null) {
                        typeAdapter.setItems(typeNames);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
                ToastUtils.showToast(error);
            }
        });
    }

    public void showTypePicker() {
        // The dialog and adapter are built once; the listener is reset on every open.
        if (pickerDialog == null) {
            typeAdapter = new FeedbackTypeAdapter(activityContext);
            pickerDialog = new BottomListDialog(this, R.style.MYdialog, typeAdapter);
        }
        typeAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                typeText.setText("" + data);
                // position indexes typeList, which relies on typeList matching typeNames.
                selectedType = typeList.get(position);
                if (pickerDialog != null) {
                    pickerDialog.dismiss();
                }
            }
        });
        pickerDialog.showBottomList("类型", null, null);
        typeAdapter.setItems(typeNames);
    }

    /**
     * Checks run in order: a type must be chosen, then the text must be non-empty. The text is not
     * trimmed, so input of only spaces still passes.
     */
    public void confirm(View v) {
        if (selectedType == null) {
            ToastUtils.showToast("请选择问题类型");
            return;
        }
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtils.showToast("请输入反馈内容");
            return;
        }
        AccountApi.submitFeedback(UserBeanUtil.getUserId(), selectedType.getId(),
                contentEdit.getText().toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((CommonResponse) response);
                    }

                    @Override
                    public void onStart() {
                    }

                    public void handleResponse(CommonResponse response) {
                        // A null reply is reported as a server error, and the screen stays open.
                        if (response == null) {
                            ToastUtils.showToast("服务器返回异常");
                            return;
                        }
                        ToastUtils.showToast("提交成功");
                        // Toggles the soft keyboard with HIDE_NOT_ALWAYS before finishing, to
                        // close the keyboard opened for the text field.
                        InputMethodManager inputMethodManager=(InputMethodManager)FeedbackActivity.this.getSystemService(FeedbackActivity.this.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                        finish();
                    }

                    @Override
                    public void onFail(String error) {
                        System.out.println("error = " + error);
                        ToastUtils.showToast(error);
                    }
                });
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
