/*
 * Shows the members of the user's current family and lets an owner edit, dissolve, invite and hand
 * out an invite QR code, while other members can only leave. initData reads the current family id
 * from UserBeanUtil, sets the owner-only controls, wires the click handlers and fetches members
 * through FamilyApi. showMembers then fills the shared data list that backs the recycler view. The
 * activity's state lives in familyId, data and isEdit. Any change of family, whether from the
 * title popup or from reloadFamilies after leaving or dissolving, must update familyId before
 * calling loadMembers and updateOwnerControls, because both read it. EventBus is registered in
 * onResume and unregistered in onDestroy, so push messages that arrive in between refetch the
 * list.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.util.ImageSaver;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.widget.NormalRecyclerView;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The right-side toolbar text given here is the label that rightTextClick swaps with lab_complete
 * when it toggles edit mode.
 */
@ActivityInitParams(layoutId = R.layout.activity_mine_family, titleRes = R.string.lab_my_family,
        hasToolbar = true, hasDrawer = false, leftIconRes = R.drawable.selector_back,
        rightTextRes = R.string.lab_edit)
public class MineFamilyActivity extends BaseActivity {

    /**
     * These views are bound in initViews, and initData, onResume and the callbacks use them
     * without null checks.
     */
    private NormalRecyclerView memberRecyclerView;
    private LinearLayout editLayout;
    private ImageView editFamilyView;
    private TextView familyNameView;
    private Button priviledgeButton;
    private Button dismissButton;
    private TextView familyDescView;
    private Button newCodeButton;

    /**
     * While this is true, the last element of data is the "add" placeholder, because showMembers
     * and updateAddButton(0) both append it at the end; updateAddButton(1) relies on that.
     */
    private Boolean isEdit = false;

    /**
     * The same list instance is cleared, rebuilt and handed to memberRecyclerView.setData every
     * time, so the adapter and this activity share it.
     */
    private List<FmMember> data = new ArrayList<>();

    /**
     * These are kept in fields so the button and network callbacks can dismiss them; each show
     * method replaces the field with a new dialog.
     */
    private AlertDialog mInviteDialog;
    private AlertDialog mCodeDialog;

    /**
     * -1 means no family is selected. loadMembers and the dismiss button do nothing while it
     * holds.
     */
    private long familyId = -1;
    /**
     * This instance serves deleteFamily and removeFamilyMember, while getFamilyMembers and
     * addFamilyMember are called statically on the class.
     */
    private FamilyApi familyApi = new FamilyApi();

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        memberRecyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        editLayout = (LinearLayout) findViewById(R.id.ll_edit);
        editFamilyView = (ImageView) findViewById(R.id.edit_family);
        familyNameView = (TextView) findViewById(R.id.family_name);
        familyDescView = (TextView) findViewById(R.id.family_describe);
        priviledgeButton = (Button) findViewById(R.id.privilege_manage);
        dismissButton = (Button) findViewById(R.id.diss_family);
        newCodeButton = (Button) findViewById(R.id.new_code);

        // With no stored family name, the title keeps the one set from the annotation's titleRes.
        if (!TextUtils.isEmpty(UserBeanUtil.getCurrentFamilyName())) {
            toolbar.setTitleText(UserBeanUtil.getCurrentFamilyName());
        }
        toolbar.showTitleArrow();
        // Tapping the title opens the family picker anchored under the title view.
        toolbar.setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
    }

    @Override
    protected void initData() {
        // This must run before updateOwnerControls and loadMembers, which both read familyId;
        // until it runs the field holds -1.
        familyId = UserBeanUtil.getCurrentFamilyId();

        updateOwnerControls();

        memberRecyclerView.setItemViewClickListener(new ItemClickListener<FmMember>() {

            @Override
            public void onItemClick(View view, int position, FmMember object) {
                // The null check comes first because real members may have no type set; only the
                // placeholder built with type "add" opens the invite dialog.
                if (object.getType() != null && object.getType().equals("add")) {
                    showInviteDialog();
                } else {
                    Intent intent = new Intent(MineFamilyActivity.this, FmMemberInfoActivity.class);
                    Bundle data1 = new Bundle();
                    data1.putSerializable("FmMember", object);
                    intent.putExtras(data1);
                    intent.putExtra("familyId", familyId);
                    // Request code 0 is not checked on return; onActivityResult reacts only to
                    // RESULT_OK and the isLeft and hasChange extras.
                    startActivityForResult(intent, 0);
                }
            }
        });

        priviledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineFamilyActivity.this, PermissionControlActivity.class);
                startActivity(intent);
            }
        });

        editFamilyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A state of 1 is the same value updateOwnerControls uses to show owner controls,
                // so only that state opens CreateFamilyActivity in mode 1.
                int state = UserBeanUtil.getUserInFamilyState("" + familyId);
                if (state == 1) {
                    Intent intent = new Intent(MineFamilyActivity.this, CreateFamilyActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("familyId", familyId);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast("您没有该权限");
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (familyId == -1) {
                    return;
                }
                int state = UserBeanUtil.getUserInFamilyState("" + familyId);
                // Type 0 makes the confirm dialog dissolve the family and type 1 makes it leave,
                // matching the label set in updateOwnerControls.
                if (state == 1) {
                    showConfirmDialog("您确定要解散家庭吗？", 0);
                } else {
                    showConfirmDialog("您确定要离开家庭吗？", 1);
                }
            }
        });

        newCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInviteCode();
            }
        });
        // Members are loaded only if the network is up when the screen opens. Otherwise the list
        // stays empty until something else calls loadMembers.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable();
        if (networkAvailable) {
            loadMembers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so registration is checked first; EventBus
        // rejects a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Name and description are reread from UserBeanUtil on every resume, so values stored
        // while another screen was on top appear when this one returns.
        familyNameView.setText(UserBeanUtil.getCurrentFamilyName());
        familyDescView.setText(UserBeanUtil.getFamilyDesById(familyId));

    }

    /**
     * A state of 1 shows the owner controls and labels the button "dissolve". Any other value
     * hides the privilege button, the edit icon and the toolbar's right text, so edit mode cannot
     * be entered, and relabels the button "leave". Call it again after every change of familyId.
     */
    private void updateOwnerControls() {
        int state = UserBeanUtil.getUserInFamilyState("" + familyId);
        if (state != 1) {
            priviledgeButton.setVisibility(View.GONE);
            dismissButton.setText("离开家庭");
            toolbar.setRightTextVisiable(View.GONE);
            editFamilyView.setVisibility(View.GONE);
        } else {
            priviledgeButton.setVisibility(View.VISIBLE);
            dismissButton.setText("解散家庭");
            toolbar.setRightTextVisiable(View.VISIBLE);
            editFamilyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 0 calls dissolveFamily and type 1 calls leaveFamily. Any other value only closes
     * the dialog.
     */
    public void showConfirmDialog(String des, final int type) {
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(des).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (type == 0) {
                            dissolveFamily();
                        } else if (type == 1) {
                            leaveFamily();
                        }
                        // The dialog closes right after the request starts; the request runs
                        // asynchronously and reports back through its callback.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * With familyId at -1 nothing is requested and the list keeps its current contents. A null
     * response shows a toast, a failure shows the error text, and anything else goes to
     * showMembers.
     */
    public void loadMembers() {
        if (familyId != -1) {
            FamilyApi.getFamilyMembers(UserBeanUtil.getUserId(), familyId,
                    new ResultCallback<CommonResponse<List<FmMember>>>() {
                        @Override
                        public void onSuccess(CommonResponse<List<FmMember>> onSuccess) {
                            System.out.println("onSuccess = " + onSuccess);
                            if (onSuccess == null) {
                                ToastUtils.showToast("服务器返回异常");
                                return;
                            } else {
                                showMembers(onSuccess);
                            }
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFail(String error) {
                            System.out.println("error = " + error);
                            ToastUtils.showToast(error);
                        }
                    });
        }
    }

    /**
     * Only code "1" replaces the list; other codes show the server message and leave data as it
     * was. The current user is moved to the front and the rest keep server order, so a response
     * [A, self, B] becomes [self, A, B], plus the "add" placeholder at the end while editing.
     */
    private void showMembers(CommonResponse<List<FmMember>> listCommonResponse) {
        String code = listCommonResponse.getCode();
        if (code.equals("1")) {
            FmMember selfMember = null;
            data.clear();
            for (FmMember member1 : listCommonResponse.getData()) {

                if (member1.getUserId() == UserBeanUtil.getUserId()) {
                    selfMember = member1;
                } else {
                    data.add(member1);
                }
            }
            // If the current user is not in the response, no entry is moved and the server order
            // is kept.
            if (selfMember != null)
                data.add(0, selfMember);
            if (isEdit) {
                FmMember fmMember = new FmMember();
                fmMember.setType("add");
                fmMember.setName("添加");
                data.add(fmMember);
            }
            memberRecyclerView.setData(data);
        } else {
            ToastUtils.showToast(listCommonResponse.getMsg());
        }
    }

    /**
     * On success this hands the response to handleDissolveResult, the same path leaveFamily takes.
     */
    public void dissolveFamily() {

        familyApi.deleteFamily(familyId, UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse onSuccess) {
                System.out.println("onSuccess = " + onSuccess);
                if (onSuccess == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                } else {
                    handleDissolveResult(onSuccess);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
                ToastUtils.showToast(error);
            }
        });
    }

    public void leaveFamily() {
        // This passes -1L as the second argument and routes success through handleDissolveResult,
        // so leaving also removes the family locally and reloads.
        familyApi.removeFamilyMember(familyId, -1L,
                UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse onSuccess) {
                        if (onSuccess == null) {
                            ToastUtils.showToast("服务器返回异常");
                            return;
                        } else {
                            handleDissolveResult(onSuccess);
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(String error) {
                        System.out.println("error = " + error);
                        ToastUtils.showToast(error);
                    }
                }
        );
    }

    /**
     * Only code "1" acts, and other codes show nothing. The family is removed from local storage
     * before reloadFamilies, so the removed id is not among the families it chooses from.
     */
    private void handleDissolveResult(CommonResponse onSuccess) {
        if (onSuccess.getCode().equals("1")) {
            UserBeanUtil.removeFamily("" + familyId);
            ToastUtils.showToast("家庭已解散");
            reloadFamilies();
        }
    }

    /**
     * A new dialog and view are built on every call, so the input fields always start empty.
     */
    private void showInviteDialog() {
        mInviteDialog = new AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.dialog_family_member_invite, null);
        Button confirm = (Button) view.findViewById(R.id.confirm);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the inputs live in the dialog's content view, not in the clicked button
                inviteMember(view);
            }
        });
        mInviteDialog.setView(view);
        mInviteDialog.show();
    }

    /**
     * Only the relation is required here; the phone number is sent as typed, even when empty.
     */
    public void inviteMember(View view) {
        InputView relation = (InputView) view.findViewById(R.id.input_relation);
        InputView phoneNumber = (InputView) view.findViewById(R.id.input_phone);

        if (TextUtils.isEmpty(relation.getInputText())) {
            ToastUtils.showToast("成员关系不能为空");
            return;
        }

        FamilyApi.addFamilyMember(1, relation.getInputText(),
                phoneNumber.getInputText(), familyId,
                null, UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse onSuccess) {
                        System.out.println("onSuccess = " + onSuccess);
                        if (onSuccess == null) {
                            ToastUtils.showToast("服务器返回异常");
                            return;
                        } else {
                            // Code "1" closes the dialog and refetches the list. Other codes show
                            // the server message.
                            if ("1".equals(onSuccess.getCode())) {
                                if (mInviteDialog != null)
                                    mInviteDialog.dismiss();
                                // isEdit is still true at this point, so the refetch through
                                // showMembers appends the "add" placeholder again.
                                loadMembers();
                            } else {
                                ToastUtils.showToast(onSuccess.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onStart() {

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
    public void rightTextClick(View view) {
        // Entering edit mode shows the edit layout and appends the placeholder; completing hides
        // the layout and drops the last element, which is that placeholder.
        if (!isEdit) {
            toolbar.setRightText(R.string.lab_complete);
            editLayout.setVisibility(View.VISIBLE);
            updateAddButton(0);
            isEdit = true;
        } else {
            toolbar.setRightText(R.string.lab_edit);
            editLayout.setVisibility(View.GONE);
            updateAddButton(1);
            isEdit = false;
        }
    }

    /**
     * Type 0 appends the placeholder and type 1 removes the last element; any other value only
     * re-sets the list. Type 1 relies on the placeholder being last, which holds while isEdit is
     * true.
     */
    public void updateAddButton(int type) {
        if (type == 0) {
            FmMember fmMember = new FmMember();
            fmMember.setType("add");
            fmMember.setName("添加");
            data.add(fmMember);
        } else if (type == 1) {
            data.remove(data.size() - 1);
        }
        memberRecyclerView.setData(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // When both flags are set, the list is fetched twice, because reloadFamilies already
            // calls loadMembers.
            if (data.getBooleanExtra("isLeft", false)) {
                reloadFamilies();
            }

            if (data.getBooleanExtra("hasChange", false)) {
                loadMembers();
            }
        }
    }

    public void showPopupWindow(View view) {
        View contentView = View.inflate(activityContext, R.layout.popup_select_family, null);
        // This local recycler view shadows the field and lives only inside the popup.
        NormalRecyclerView memberRecyclerView = (NormalRecyclerView) contentView.findViewById(R.id.normal_recyclerview);
        HashMap<Long, String> familieIdAndNames = UserBeanUtil.getFamilieIdAndNames();

        if (familieIdAndNames != null) {
            final List<Long> ids = new ArrayList<>();
            final List<String> names = new ArrayList<>();
            // ids and names are filled in the same pass, so a given position refers to the same
            // family in both lists. HashMap order is unspecified, so the popup's order may change
            // between openings.
            for (Map.Entry<Long, String> stringEntry : familieIdAndNames.entrySet()) {
                ids.add(stringEntry.getKey());
                names.add(stringEntry.getValue());
            }

            memberRecyclerView.setData(names);
            memberRecyclerView.setData(names);
            int width = (int) getResources().getDimension(R.dimen.DIMEN_150dp);
            int height = (int) getResources().getDimension(R.dimen.DIMEN_100dp);
            final PopupWindow popupWindow = new PopupWindow(contentView, width, height);
            memberRecyclerView.setItemViewClickListener(new ItemClickListener<String>() {

                @Override
                public void onItemClick(View view, int position, String object) {
                    popupWindow.dismiss();
                    ToastUtils.showToast("选择了 " + object);
                    // The selection is stored and the gateway key rebuilt before familyId changes.
                    // familyId must be set before loadMembers and updateOwnerControls, because
                    // both read it.
                    UserBeanUtil.setCurrentFamilyId(ids.get(position));
                    UserBeanUtil.setCurrentFamilyName(names.get(position));
                    toolbar.setTitleText(names.get(position));
                    MainActivity.buildGatewayKey();
                    familyNameView.setText(UserBeanUtil.getCurrentFamilyName());
                    familyId = UserBeanUtil.getCurrentFamilyId();
                    familyDescView.setText(UserBeanUtil.getFamilyDesById(familyId));
                    loadMembers();
                    updateOwnerControls();
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // The x offset centres the popup under its anchor. For a 300 px popup and a 200 px
            // anchor it is -150 + 100 = -50, so both centres line up; the y offset pulls the popup
            // up 20 px.
            popupWindow.showAsDropDown(view, -popupWindow.getWidth() / 2 + view.getWidth() / 2, -20);
        }
    }

    private void showInviteCode() {
        // This checks the stored current id rather than the familyId field.
        if (UserBeanUtil.getCurrentFamilyId() == -1) {
            ToastUtils.showToast("数据有误,请退出重试!");
            return;
        }
        // This builds a 500 by 500 QR bitmap of MainActivity.gatewayKey with the app logo passed
        // as its overlay image.
        final Bitmap qrbitmap = CodeUtils.createImage(MainActivity.gatewayKey, 500, 500,
                BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo));

        mCodeDialog = new AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.dialog_mine_create_code, null);
        ImageView imgCode = (ImageView) view.findViewById(R.id.img_code);
        imgCode.setImageBitmap(qrbitmap);

        TextView tvCancle = (TextView) view.findViewById(R.id.txt_cancle);
        TextView tvSave = (TextView) view.findViewById(R.id.txt_save);

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeDialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeDialog.dismiss();
                try {
                    // A random UUID name means repeated saves never overwrite one another. The
                    // dialog is already closed, so a failed save only shows a toast.
                    ImageSaver.saveImage(MineFamilyActivity.this, qrbitmap, UUID.randomUUID().toString() + ".png");
                    ToastUtils.showToast("保存成功!");
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("保存失败!");
                }
            }
        });
        mCodeDialog.setView(view);
        mCodeDialog.show();
    }

    /**
     * Clears the field and the views first, so a family that no longer exists is never shown. With
     * no families left, it sets MainActivity.isLoggedIn and closes the screen. Otherwise it
     * selects the first entry in HashMap iteration order, which is unspecified, then repeats the
     * popup's selection steps.
     */
    private void reloadFamilies() {

        familyId = -1;
        familyNameView.setText("");
        familyDescView.setText("");

        HashMap<Long, String> familieIdAndNames = UserBeanUtil.getFamilieIdAndNames();
        if (familieIdAndNames == null || familieIdAndNames.size() == 0) {
            MainActivity.isLoggedIn = true;
            finish();
            return;
        }

        List<Long> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (Map.Entry<Long, String> stringEntry : familieIdAndNames.entrySet()) {
            ids.add(stringEntry.getKey());
            names.add(stringEntry.getValue());
        }
        // Local storage, the toolbar, the gateway key and familyId are all updated before the
        // member fetch and the control refresh, which read familyId.
        UserBeanUtil.setCurrentFamilyId(ids.get(0));
        UserBeanUtil.setCurrentFamilyName(names.get(0));
        toolbar.setTitleText(names.get(0));
        MainActivity.buildGatewayKey();
        familyId = ids.get(0);
        familyNameView.setText(UserBeanUtil.getCurrentFamilyName());
        familyDescView.setText(UserBeanUtil.getFamilyDesById(familyId));
        loadMembers();
        updateOwnerControls();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the onResume registration, so the subscriber stays registered while the
        // screen is paused but never after it is destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribeDto(PushMessage pushMessage) {
        if (pushMessage.getMsgType() == 2001 || pushMessage.getMsgType() == 2002) {
            loadMembers();
        }
    }
}
