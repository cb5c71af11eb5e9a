/*
 * Shows one family member's profile, taken from the launching intent, and lets the viewer either
 * remove that member or leave the family. initData reads the extras, fills the views, and decides
 * from the viewer's family state and user id whether the exit button shows and what familyRole is.
 * It also wires rows that open binding, record and permission screens for the member. The exit
 * button leads through showConfirmDialog to sendRemoveMemberRequest; on success that sets
 * hasChange or exitedFamily, and setChangeResult hands both flags to the caller before finish. The
 * back arrow and back key return the same flags.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.ToastUtils;

/**
 * 家庭成员信息页
 */
@ActivityInitParams(layoutId = R.layout.activity_family_member_info, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_family_member_info,
        leftIconRes = R.drawable.selector_back)
public class FmMemberInfoActivity extends BaseActivity {
    private SimpleDraweeView headImage;
    private TextView nameText, phoneText, wxNameText;
    /**
     * Read from the "FmMember" extra; initData fills the views only when it is non-null.
     */
    private FmMember member;
    /**
     * Taken from the "familyId" extra (0 when absent); used as a string key for
     * getUserInFamilyState and removeFamily, and sent with the remove request.
     */
    private long familyId;
    /**
     * Holds the id of the first entry in the member's lock-user list; stays 0 when that list is
     * null or empty.
     */
    private long lockUserId;
    private Button exitButton;
    private LinearLayout fingerprintLayout, passwordLayout, idCardLayout, forceLayout, checkRecordLayout, checkLowerLayout;
    /**
     * 0 means the viewer is removing another member, and 1 means the viewer is leaving the family.
     * Only initData sets it. The exit button and sendRemoveMemberRequest read it.
     */
    private int familyRole = 0;
    /**
     * Both flags go back to the caller through setChangeResult as "hasChange" and "isLeft".
     */
    private boolean hasChange;  //是否有改变
    private boolean exitedFamily;//是否已退出家庭

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        // initData fills or wires each of these fields, so they must be bound before it runs.
        headImage = (SimpleDraweeView) findViewById(R.id.img_head);
        nameText = (TextView) findViewById(R.id.name);
        phoneText = (TextView) findViewById(R.id.phone);
        wxNameText = (TextView) findViewById(R.id.wx_name);
        exitButton = (Button) findViewById(R.id.exit);
        fingerprintLayout = (LinearLayout) findViewById(R.id.ll_door_fingerprint);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_door_password);
        idCardLayout = (LinearLayout) findViewById(R.id.ll_door_idcard);
        forceLayout = (LinearLayout) findViewById(R.id.ll_door_force);
        checkRecordLayout = (LinearLayout) findViewById(R.id.ll_check_record);
        checkLowerLayout = (LinearLayout) findViewById(R.id.ll_check_lower);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, which then becomes the key "0" in the family-state lookups
        // below.
        familyId = getIntent().getLongExtra("familyId", 0);
        member = (FmMember) getIntent().getSerializableExtra("FmMember");
        if (null != member) {
            nameText.setText(member.getUserName());
            toolbar.setTitleText(member.getName());
            wxNameText.setText(member.getNickName());
            // A null head image path gives an empty Uri; otherwise the relative path is appended
            // to ApiClient.baseUrlWithSlash, so a path a/b.jpg loads baseUrlWithSlash + "a/b.jpg".
            headImage.setImageURI(Uri.parse(member.getHeadImg() == null ? "" : ApiClient.baseUrlWithSlash + member.getHeadImg()));
            phoneText.setText(member.getPhone());
            if (member.getLockUser() != null && member.getLockUser().size() > 0) {
                if (!TextUtils.isEmpty(member.getLockUser().get(0).getDeviceUserId())) {
                }
                // Only the first lock-user entry is used.
                lockUserId = member.getLockUser().get(0).getId();
            }
        }
        // State 1 is the admin case per the inline comments; familyRole stays 0 in this branch, so
        // a visible button removes the shown member.
        if (UserBeanUtil.getUserInFamilyState(familyId + "") == 1) {//是管理员时
            if (member.getUserId() != UserBeanUtil.getUserId()) {//除去管理员自己，其余人都可以被移除
                exitButton.setVisibility(View.VISIBLE);
            }
        } else {                                                 //是普通成员时
            if (UserBeanUtil.getUserId() == member.getUserId()) {//仅对自己显示"退出家庭"
                // A non-admin viewing someone else gets no button change and no role change.
                exitButton.setText("退出家庭");
                exitButton.setVisibility(View.VISIBLE);
                familyRole = 1;
            }
        }


        // The dialog code mirrors familyRole: 1 confirms leaving and 0 confirms removing. Both
        // lead to sendRemoveMemberRequest.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (familyRole == 1) {//退出家庭
                    showConfirmDialog("您确定要退出这个家庭吗？", 1, -1);
                } else {
                    showConfirmDialog("您确定把该成员移出家庭吗？", 0, -1);
                }
            }
        });
        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares its target with the password and ID card rows; only the "type" extra
                // differs (2, 1 and 3).
                Intent intent = new Intent(FmMemberInfoActivity.this, DoorUserBindActivity.class);
                intent.putExtra("memberId", member.getUserId());
                intent.putExtra("type", 2);//指纹类型
                startActivity(intent);
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmMemberInfoActivity.this, DoorUserBindActivity.class);
                intent.putExtra("memberId", member.getUserId());
                intent.putExtra("type", 1);//密码类型
                startActivity(intent);
            }
        });
        idCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmMemberInfoActivity.this, DoorUserBindActivity.class);
                intent.putExtra("memberId", member.getUserId());
                intent.putExtra("type", 3);//ID卡类型
                startActivity(intent);
            }
        });
        forceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The force page reads "memberId" as a long, matching the long user id put here.
                Intent intent = new Intent(FmMemberInfoActivity.this, ForceUserBindActivity.class);
                intent.putExtra("memberId", member.getUserId());
                startActivity(intent);
            }
        });
        checkRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmMemberInfoActivity.this, DoorLockInfoActivity.class);
                intent.putExtra("userId", member.getUserId());
                // Uses UserBeanUtil's current family id, not this page's familyId extra, so the
                // two can differ when the page was opened for another family.
                intent.putExtra("familyId", UserBeanUtil.getCurrentFamilyId());
                startActivity(intent);
            }
        });
        checkLowerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmMemberInfoActivity.this, PermissionDetailActivity.class);
                intent.putExtra("mode", 2);
                Bundle bundle = new Bundle();
                // The member goes to the permission page as a Serializable under "member", wrapped
                // in a Bundle.
                bundle.putSerializable("member", member);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // An admin viewing themselves gets no permission row.
        if (UserBeanUtil.getUserInFamilyState(familyId + "") == 1 && member.getUserId() == UserBeanUtil.getUserId()) {
            checkLowerLayout.setVisibility(View.GONE);//如果是管理员查看自己，则不显示查权限布局
        }
    }

    /**
     * The second argument names who leaves the family. For example, admin 7 removing member 12
     * sends (familyId, 12, 7), and member 12 leaving sends (familyId, -1, 12).
     */
    public void sendRemoveMemberRequest() {
        long userId = member.getUserId();
        if (familyRole == 1) {
            userId = -1;//退出家庭时传-1
        }
        FamilyApi.removeFamilyMember(familyId, userId, UserBeanUtil.getUserId(), new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object responseBody) {
                // Any non-null response counts as success; its contents are not inspected.
                handleResponse((CommonResponse) responseBody);
            }

            public void handleResponse(CommonResponse response) {
                if (null == response) {
                    // On a null response the flags stay unchanged and the page stays open.
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    if (familyRole == 1) {//如果是成员退出家庭
                        exitedFamily = true;
                        // Drops the family just left from the locally held family list, keyed by its
                        // id as a string.
                        UserBeanUtil.removeFamily(familyId + "");
                        ToastUtils.showToast("您已退出家庭！");
                    } else {
                        hasChange = true;
                        ToastUtils.showToast("已将成员移出！");
                    }
                    // setChangeResult has to run before finish so the caller receives the flag set just
                    // above.
                    setChangeResult();
                    finish();
                }
            }

            @Override
            public void onFail(String message) {
                // On failure nothing is set, so the page stays open with the old flags.
                ToastUtils.showToast("请求失败");
                System.out.println("error = " + message);
            }
        });
    }

    /*确认对话框*/
    public void showConfirmDialog(String msg, int num, long id) {
        // Codes 0 and 1 both call the same request, and familyRole inside sendRemoveMemberRequest
        // decides whether it removes or leaves. Any other num does nothing, and id is not read.
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (num == 0) {
                            sendRemoveMemberRequest();
                        } else if (num == 1) {//退出家庭
                            sendRemoveMemberRequest();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void leftIconClick(View v) {
        // The caller always gets RESULT_OK, carrying whatever flags are currently set.
        setChangeResult();
        finish();
    }

    public void setChangeResult() {
        Intent intent = new Intent();
        intent.putExtra("hasChange", hasChange);
        intent.putExtra("isLeft", exitedFamily);
        // RESULT_OK is sent even when nothing changed, so callers must read "hasChange" and
        // "isLeft" to learn what happened.
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After finish, the key event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setChangeResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
