/*
 * Shows the current family's name, description and members, and hosts the actions for it: editing
 * the family, inviting a member, dissolving the family, and opening the permission and QR code
 * screens. initView binds the views. initData takes the family from UserBeanUtil, stores its id in
 * familyId and wires the click listeners. onResume registers for push events and loads members
 * through FamilyApi. familyId is the key for every request, and -1 means no family, which makes
 * loadMembers do nothing. Edit mode is tracked by editMode together with an "add" placeholder kept
 * at the end of members. Leaving or dissolving the family goes through exitFamily, which clears
 * the family and restarts at the login screen.
 */
package com.obbetia.zhikong.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.CreateFamilyActivity;
import com.obbetia.zhikong.activity.FmMemberInfoActivity;
import com.obbetia.zhikong.activity.PermissionControlActivity;
import com.obbetia.zhikong.activity.QRCodeActivity;
import com.obbetia.zhikong.activity.V2_LoginActivity;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseFragment;
import com.obbetia.zhikong.base.MyApplication;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.Family;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.utils.StringUtils;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.PhoneValidator;
import com.obbetia.zhikong.widget.InputView;
import com.obbetia.zhikong.widget.NormalRecyclerView;
import com.obbetia.zhikong.push.PushMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的家庭
 */

@ActivityConfig(
        layoutId = R.layout.activity_mine_family,
        showBack = false, showToolbar = true, titleRes = R.string.lab_my_family, rightTextRes = R.string.lab_edit
)
public class FamilyFragment extends BaseFragment {


    private NormalRecyclerView memberList;
    private LinearLayout editLayout;
    private ImageView editFamilyButton;
    private TextView familyNameView, familyDescView;
    private Button privilegeButton, dissFamilyButton;
    private View newCodeLayout;

    /**
     * True while the edit layout is shown and the list ends with the "add" placeholder.
     * rightTextClick flips it, updateViews resets it to false, and handleMembers reads it to
     * decide whether to append the placeholder after a reload.
     */
    private Boolean editMode = false;
    /**
     * Backing list handed to memberList. The current user's entry is moved to the front, and in
     * edit mode the "add" placeholder sits last, which toggleAddItem(1) relies on when it removes
     * the final element.
     */
    private List<FmMember> members = new ArrayList<>();
    private AlertDialog dissolveDialog, inviteDialog;
    /**
     * -1 means no family. It is set from the current family in initData and reset by exitFamily,
     * and loadMembers returns early while it holds -1.
     */
    private long familyId = -1;
    private FamilyApi familyService = new FamilyApi();
    private TextView errorText;
    /**
     * Snapshot of the current family taken in initData. Later only updateViews reads it, so its
     * state decides the edit controls while this view lives.
     */
    private Family family;

    @Override
    protected void handleMessage2(Message msg) {

    }

    @Override
    protected void initView() {
        memberList = (NormalRecyclerView) rootView.findViewById(R.id.normal_recyclerview);
        editLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit);
        editFamilyButton = (ImageView) rootView.findViewById(R.id.edit_family);

        familyNameView = (TextView) rootView.findViewById(R.id.family_name);
        familyDescView = (TextView) rootView.findViewById(R.id.family_describe);

        privilegeButton = (Button) rootView.findViewById(R.id.privilege_manage);
        dissFamilyButton = (Button) rootView.findViewById(R.id.diss_family);
        newCodeLayout = rootView.findViewById(R.id.new_code);

        // The stored name fills the title early; initData replaces it with the family object's
        // name when that name is non-empty.
        if (!TextUtils.isEmpty(UserBeanUtil.getCurrentFamilyName()))
            toolBar.setTitleText(UserBeanUtil.getCurrentFamilyName());

        errorText = (TextView) rootView.findViewById(R.id.txt_error);
    }

    @Override
    protected void initData() {
        // familyId is taken only when the family has a non-empty name, so a nameless family leaves
        // it at -1 and no members load.
        family = UserBeanUtil.getCurrentFamily();
        if (family != null && !TextUtils.isEmpty(family.getName())) {
            toolBar.setTitleText(family.getName());
            familyId = family.getId();
            familyNameView.setText(family.getName());
            UserBeanUtil.setCurrentFamilyName(family.getName());
        }
        // Runs after family is assigned, because the edit controls it shows or hides depend on
        // family's state.
        updateViews();
        memberList.setItemViewClickListener(new ItemClickListener<FmMember>() {
            @Override
            public void onItemClick(View view, int position, FmMember member) {
                // The "add" placeholder row opens the invite dialog. Any real member opens its
                // detail screen for a result, and onActivityResult handles the isLeft and
                // hasChange extras that come back.
                if (member.getType() != null && member.getType().equals("add")) {
                    showInviteDialog();
                } else {
                    Intent intent = new Intent(getContext(), FmMemberInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FmMember", member);
                    intent.putExtras(bundle);
                    intent.putExtra("familyId", familyId);
                    startActivityForResult(intent, 0);
                }
            }
        });
        privilegeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PermissionControlActivity.class);
                startActivity(intent);
            }
        });
        editFamilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateFamilyActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("familyId", familyId);
                startActivity(intent);
            }
        });
        dissFamilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDissolveDialog();
            }

        });
        newCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
            }
        });

        // The list starts visible and the error text hidden. A failed load in loadMembers swaps
        // them, and a later successful load swaps them back.
        errorText.setVisibility(View.GONE);
        memberList.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume if needed and unregistered only in onDestroy, so push events
        // keep arriving while the fragment is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Name and description are re-read from the current family on every resume, while
        // loadMembers still uses the familyId captured in initData.
        if (UserBeanUtil.getCurrentFamily() != null) {
            toolBar.setTitleText(UserBeanUtil.getCurrentFamily().getName());
            familyNameView.setText(UserBeanUtil.getCurrentFamily().getName());
            familyDescView.setText(UserBeanUtil.getCurrentFamily().getDescription());

            loadMembers();
        }
    }

    private void updateViews() {
        // Edit controls appear only for a family whose state is 1. In every case the edit layout
        // is hidden, the right text goes back to the edit label and edit mode is reset to off.
        if ((family!=null && family.getState() == 1)) {
            toolBar.setRightTextVisiable(View.VISIBLE);
            editFamilyButton.setVisibility(View.VISIBLE);
        } else {
            toolBar.setRightTextVisiable(View.GONE);
            editFamilyButton.setVisibility(View.GONE);
        }
        editLayout.setVisibility(View.GONE);
        toolBar.setRightText(R.string.lab_edit);
        editMode = false;
    }

    public void showDissolveDialog() {
        dissolveDialog = new AlertDialog.Builder(getContext()).create();

        View dialogView = View.inflate(getContext(), R.layout.dialog_nor_tx, null);
        ((TextView) dialogView.findViewById(R.id.txt_title)).setText(getString(R.string.family_diss_family));
        ((TextView) dialogView.findViewById(R.id.txt_content)).setText(getString(R.string.family_diss_family_content));
        // The dialog closes right after the request is sent, before its asynchronous result
        // arrives; handleDissolveResult deals with the outcome.
        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissolveFamily();
                if (dissolveDialog != null) {
                    dissolveDialog.dismiss();
                }

            }
        });
        dialogView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dissolveDialog != null) {
                    dissolveDialog.dismiss();
                }
            }
        });
        dissolveDialog.setView(dialogView);
        dissolveDialog.show();
    }


    public void loadMembers() {

        // No request is made without a family, which also makes every load after exitFamily do
        // nothing.
        if (familyId == -1)
            return;

        FamilyApi.getFamilyMembers(UserBeanUtil.getUserId(), familyId, new ResultCallback<CommonResponse<List<FmMember>>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse<List<FmMember>> response) {
                errorText.setVisibility(View.GONE);
                memberList.setVisibility(View.VISIBLE);
                handleMembers(response);
            }

            @Override
            public void onFail(String message) {
                // On failure the message replaces the list in the layout and is also shown as a
                // toast.
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
                memberList.setVisibility(View.GONE);
                ToastUtils.showToast(message);
            }
        });
    }

    private void handleMembers(CommonResponse<List<FmMember>> response) {
        // Code "1" means success. Any other code only shows the server message and keeps the
        // current list.
        if (response.getCode().equals("1")) {
            members.clear();
            FmMember self = null;
            // The current user's entry is held back and inserted first. Example: data [A (user 5),
            // B (user 9)] with current user 9 gives [B, A], and in edit mode the placeholder
            // follows, giving [B, A, add].
            for (FmMember member : response.getData()) {
                if (member.getUserId() == UserBeanUtil.getUserId()) {
                    self = member;
                    continue;
                }
                members.add(member);
            }
            if (self != null) {
                members.add(0, self);
            }
            // Re-adding the placeholder keeps it last when members reload during edit mode, so
            // toggleAddItem(1) still removes the right item.
            if (editMode) {
                FmMember member = new FmMember();
                member.setType("add");
                member.setName(getString(R.string.base_add));
                members.add(member);
            }
            memberList.setData(members);
        } else {
            ToastUtils.showToast(response.getMsg());
        }

    }

    /**
     * 解散家庭
     */
    public void dissolveFamily() {
        FamilyApi.deleteFamily(familyId, UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse response) {
                // A null body is reported as a server response error instead of being read.
                if (response == null) {
                    ToastUtils.showToast(getString(R.string.net_server_respone_error));
                } else {
                    handleDissolveResult(response);
                }
            }

            @Override
            public void onFail(String message) {
                ToastUtils.showToast(message);
            }
        });
    }


    private void handleDissolveResult(CommonResponse response) {
        // Success leaves the family through exitFamily. On failure the server message is shown, or
        // the bare code when the message is empty.
        if (response.getCode().equals("1")) {
            ToastUtils.showToast(getString(R.string.family_diss_family_success));
            exitFamily();
            if (dissolveDialog != null)
                dissolveDialog.dismiss();

        } else {
            if (!TextUtils.isEmpty(response.getMsg())) {
                ToastUtils.showToast(response.getMsg());
            } else {
                ToastUtils.showToast(response.getCode());
            }
        }
    }

    private void showInviteDialog() {
        inviteDialog = new AlertDialog.Builder(getActivity()).create();
        final View inviteView = View.inflate(getActivity(), R.layout.dialog_family_member_invite, null);

        //区分邮箱手机号
        InputView phoneInput = (InputView) inviteView.findViewById(R.id.input_phone);
        // Outside the China version the field takes an email address instead of a phone number,
        // with the matching input type and hint; sendInvite checks it the same way.
        if (!MyApplication.isChinaVersion()) {
            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            phoneInput.setHintText(getString(R.string.str_add_member_email));
        }

        Button confirmButton = (Button) inviteView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite(inviteView);
            }
        });
        inviteDialog.setView(inviteView);
        inviteDialog.show();
    }


    public void sendInvite(View inviteView) {
        InputView relationInput = (InputView) inviteView.findViewById(R.id.input_relation);
        InputView phoneInput = (InputView) inviteView.findViewById(R.id.input_phone);
        // The relation is required. The contact is optional and is checked only when filled in: as
        // an email outside the China version and as a phone number inside it. The relation length
        // check uses a limit of 14.
        if (TextUtils.isEmpty(relationInput.getInputText())) {
            ToastUtils.showToast(getString(R.string.family_relation_null));
            return;
        }

        if (!TextUtils.isEmpty(phoneInput.getInputText())) {
            if (!MyApplication.isChinaVersion()) {
                if (!PhoneValidator.isValidEmail(phoneInput.getInputText())) {
                    ToastUtils.showToast(getString(R.string.info_email_error));
                    return;
                }
            } else {
                if (!PhoneValidator.isValidPhone(phoneInput.getInputText())) {
                    ToastUtils.showToast(getString(R.string.info_phone_error));
                    return;
                }
            }
        }
        if (!StringUtils.checkMaxLength(relationInput.getInputText(), 14)) {
            ToastUtils.showToast(getString(R.string.device_name_too_long));
            return;
        }

        FamilyApi.addFamilyMember(1, relationInput.getInputText(), phoneInput.getInputText(), familyId, null, UserBeanUtil.getUserId(), new ResultCallback<CommonResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CommonResponse response) {
                // A code other than "1" leaves the dialog open so the input can be corrected. On
                // success the toast wording depends on whether the returned data's text contains
                // inviteCode, and in both cases the dialog closes and members reload.
                if (!"1".equals(response.getCode())) {
                    ToastUtils.showToast(response.getMsg());
                    return;
                }
                Object data = response.getData();
                if (data != null && data.toString().contains("inviteCode"))
                    ToastUtils.showToast(getString(R.string.family_invite_send_success));
                else
                    ToastUtils.showToast(getString(R.string.base_add_success));
                if (inviteDialog != null)
                    inviteDialog.dismiss();
                loadMembers();
            }

            @Override
            public void onFail(String message) {
                // On a request failure the dialog closes, unlike a rejected response, which leaves
                // it open.
                if (inviteDialog != null)
                    inviteDialog.dismiss();
                ToastUtils.showToast(message);
            }
        });
    }


    @Override
    public void rightTextClick(View view) {
        // Entering edit mode appends the placeholder with toggleAddItem(0); leaving edit mode
        // removes the last item with toggleAddItem(1).
        if (!editMode) {
            toolBar.setRightText(R.string.lab_complete);
            editLayout.setVisibility(View.VISIBLE);
            toggleAddItem(0);
            editMode = true;
        } else {
            toolBar.setRightText(R.string.lab_edit);
            editLayout.setVisibility(View.GONE);
            toggleAddItem(1);
            editMode = false;
        }
    }

    /**
     * 0 appends the "add" placeholder, 1 removes the last item, and any other value only refreshes
     * the list. Removal assumes the list is non-empty and ends with the placeholder.
     */
    public void toggleAddItem(int position) {
        if (position == 0) {
            FmMember member = new FmMember();
            member.setType("add");
            member.setName(getString(R.string.base_add));
            members.add(member);
        } else if (position == 1) {
            members.remove(members.size() - 1);
        }
        memberList.setData(members);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is read. An isLeft extra of true calls exitFamily, and a hasChange extra
        // of true reloads the members.
        if (resultCode == Activity.RESULT_OK) {
            if (intent.getBooleanExtra("isLeft", false)) {
                exitFamily();
            }
            if (intent.getBooleanExtra("hasChange", false)) {
                loadMembers();
            }
        }
    }

    private void exitFamily() {
        // The family is removed under its id written as a string, then familyId becomes -1 so
        // later loadMembers calls do nothing.
        UserBeanUtil.removeFamily("" + familyId);

        familyId = -1;
        familyNameView.setText("");
        familyDescView.setText("");
        // The action.base.finish.all broadcast is sent through the application, and the activity
        // stack is cleared before the login screen opens.
        Intent intent = new Intent("action.base.finish.all");
        MyApplication.getInstance().sendBroadcast(intent);
        if (MyApplication.activityStack != null) {
            MyApplication.activityStack.clear();
        }
        Intent i = new Intent(MyApplication.getInstance(), V2_LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSubscribeDto(PushMessage event) {
        // Push types 2001 and 2002 reload the member list; all other types are ignored here.
        if (event.getMsgType() == 2001 || event.getMsgType() == 2002) {
            loadMembers();
        }
    }

}
