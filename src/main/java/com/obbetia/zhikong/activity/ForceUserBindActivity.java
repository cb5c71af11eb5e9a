/*
 * Lets an admin pick, for one family member, the password, fingerprint and ID card device users
 * that act as anti-duress (防胁迫) users. initData reads memberId and starts two loads:
 * loadBoundUsers fills the three currently bound users and their labels, and loadBindableUsers
 * splits candidates into three lists by device type. Tapping a row either offers to go to
 * DoorUserBindActivity, when that type has no bound user and no candidates, or opens one shared
 * bottom list dialog. Picks go through showConfirmDialog, whose num code selects bind, unbind,
 * replace or navigate. After a successful change both loads run again and the dialog closes.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.DeviceUserAdapter;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.DeviceUserData;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.BottomListDialog;

import java.util.ArrayList;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_force_user_bind, hasDrawer = false, hasToolbar = true,
        titleRes = R.string.lab_force_user,
        leftIconRes = R.drawable.selector_back)
public class ForceUserBindActivity extends BaseActivity {
    private RelativeLayout passwordLayout, fingerprintLayout, idCardLayout;
    private TextView passwordUserIdText, fingerprintUserIdText, idCardUserIdText;
    private long memberId;
    /**
     * The bound device user of each type from the last loadBoundUsers response, or null when none;
     * if several entries share a type, the last one wins.
     */
    private DeviceUserData passwordUser, fingerprintUser, idCardUser;
    /**
     * One list object handed to the adapter, cleared and refilled from one candidate list before
     * each dialog opening.
     */
    private List<DeviceUserData> shownUsers = new ArrayList<>();
    /**
     * Candidates by device type (1, 2, 3), rebuilt on every loadBindableUsers response.
     */
    private List<DeviceUserData> passwordUsers = new ArrayList<>();
    private List<DeviceUserData> fingerprintUsers = new ArrayList<>();
    private List<DeviceUserData> idCardUsers = new ArrayList<>();
    /**
     * Created together with adapter on the first showBindDialog call, then reused, so later calls
     * only swap the listener, button and data.
     */
    private BottomListDialog dialog4;
    private DeviceUserAdapter adapter;
    /**
     * Set just before the "go bind" prompt and read only by code 4 in showConfirmDialog, which
     * passes it on as the "type" extra.
     */
    private int bindType = -1;//跳转绑定页时传入的绑定类型

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        passwordLayout = (RelativeLayout) findViewById(R.id.password);
        fingerprintLayout = (RelativeLayout) findViewById(R.id.fingerprint);
        idCardLayout = (RelativeLayout) findViewById(R.id.idCard);
        passwordUserIdText = (TextView) findViewById(R.id.password_userId);
        fingerprintUserIdText = (TextView) findViewById(R.id.fingerprint_userId);
        idCardUserIdText = (TextView) findViewById(R.id.idCard_userId);
    }

    @Override
    protected void initData() {
        memberId = getIntent().getLongExtra("memberId", 0);
        // Both loads pass 0 as the type argument and split the results on the client by
        // getDeviceType. They write different fields, so the order in which they finish does not
        // matter.
        loadBoundUsers(0);
        loadBindableUsers(0);
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only family state 1 for the current family may change bindings; others get a
                // toast.
                if (UserBeanUtil.getUserInFamilyState(UserBeanUtil.getCurrentFamilyId() + "") == 1) {//是管理员时
                    // The prompt shows only when there is neither a bound user nor a candidate. A
                    // bound password user with zero candidates instead opens the dialog in bound
                    // mode, with an empty list and the unbind button.
                    if (passwordUser == null && passwordUsers.size() == 0) {
                        bindType = 1;
                        showConfirmDialog("您还没绑定密码用户，是否现在去绑定？", 4, -1, -1);
                    } else {
                        shownUsers.clear();
                        // Refilling rather than replacing shownUsers keeps the same list object
                        // that showBindDialog passes to the adapter.
                        shownUsers.addAll(passwordUsers);
                        showBindDialog(passwordUser == null ? false : true, passwordUser);
                    }
                } else {
                    ToastUtils.showToast("友情提示:您没有权限设置");
                }
            }
        });
        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBeanUtil.getUserInFamilyState(UserBeanUtil.getCurrentFamilyId() + "") == 1) {//是管理员时
                    if (fingerprintUser == null && fingerprintUsers.size() == 0) {
                        bindType = 2;
                        showConfirmDialog("您还没绑定指纹用户，是否现在去绑定？", 4, -1, -1);
                    } else {
                        shownUsers.clear();
                        shownUsers.addAll(fingerprintUsers);
                        showBindDialog(fingerprintUser == null ? false : true, fingerprintUser);
                    }
                } else {
                    ToastUtils.showToast("友情提示:您没有权限设置");
                }
            }
        });
        idCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBeanUtil.getUserInFamilyState(UserBeanUtil.getCurrentFamilyId() + "") == 1) {//是管理员时
                    if (idCardUser == null && idCardUsers.size() == 0) {
                        bindType = 3;
                        showConfirmDialog("您还没绑定ID卡用户，是否现在去绑定？", 4, -1, -1);
                    } else {
                        shownUsers.clear();
                        shownUsers.addAll(idCardUsers);
                        showBindDialog(idCardUser == null ? false : true, idCardUser);
                    }
                } else {
                    ToastUtils.showToast("友情提示:您没有权限设置");
                }
            }
        });
    }

    private void loadBindableUsers(int num) {//deviceType=1 passwordUsers; deviceType=2 fingerprintUsers; deviceType=3 idCardUsers
        // Runs on a fresh load and after each successful bind, unbind or replace.
        FamilyApi.getDeviceUsersByType(UserBeanUtil.getCurrentFamilyId(), num, memberId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object responseBody) {
                handleResponse((CommonResponse) responseBody);
            }

            public void handleResponse(CommonResponse<List<DeviceUserData>> response) {
                if (null == response) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    // The lists are cleared before refilling so stale candidates never remain; a
                    // null data list leaves all three empty.
                    passwordUsers.clear();
                    fingerprintUsers.clear();
                    idCardUsers.clear();
                    if (response.getData() != null) {
                        for (DeviceUserData data : response.getData()) {
                            // Entries whose getType() is 2 are left out of every candidate list.
                            if (data.getType() != 2) {
                                if (data.getDeviceType() == 1) {//密码
                                    passwordUsers.add(data);
                                } else if (data.getDeviceType() == 2) {
                                    fingerprintUsers.add(data);
                                } else if (data.getDeviceType() == 3) {
                                    idCardUsers.add(data);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // On failure the previous candidate lists are kept and no toast is shown.
                System.out.println("error = " + message);
            }
        });
    }

    private void showBindDialog(boolean isExist, DeviceUserData deviceUser) {
        // adapter and dialog4 are created together, so a non-null dialog4 means adapter is set
        // too.
        if (dialog4 == null) {
            adapter = new DeviceUserAdapter(activityContext);
            dialog4 = new BottomListDialog(this, R.style.MYdialog, adapter);
        }
        if (!isExist) {
            adapter.setClickListener(new ItemClickListener<DeviceUserData>() {
                @Override
                public void onItemClick(View view, int position, DeviceUserData item) {
                    // Code 1 binds the tapped candidate by its id.
                    showConfirmDialog("您确定把" + item.getDeviceUserId() + "设定为防胁迫用户吗？", 1, item.getId(), -1);
                }
            });
            dialog4.showBottomList("防胁迫用户", null, null);
        } else {//已经绑定了
            adapter.setClickListener(new ItemClickListener<DeviceUserData>() {
                @Override
                public void onItemClick(View view, int position, DeviceUserData item) {
                    if (deviceUser != null) {
                        // Code 3 passes the picked id as id and the bound id as otherId, and
                        // showConfirmDialog calls replaceUser(otherId, id). With bound 5 and
                        // picked 9, the call is replaceUser(5, 9).
                        showConfirmDialog("您确定把防胁迫用户更换为" + item.getDeviceUserId() + "吗？", 3, item.getId(), deviceUser.getId());
                    }
                }
            });
            // The unbind action appears only in bound mode and uses code 2 with the bound user's
            // id.
            dialog4.showBottomList("防胁迫用户", "解绑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceUser != null) {
                        showConfirmDialog("您确定把" + deviceUser.getDeviceUserId() + "解除绑定吗？", 2, deviceUser.getId(), -1);
                    }
                }
            });
        }
        // The cancel control shows only when a user is already bound.
        dialog4.setCancelVisible(isExist);
        // The data is set after the listener, so item taps always use the listener for the current
        // mode.
        adapter.setDeviceUsers(shownUsers);
    }

    /*确认对话框*/
    public void showConfirmDialog(String msg, int num, long id, long otherId) {
        // Codes: 1 binds id, 2 unbinds id, 3 replaces otherId with id, 4 opens
        // DoorUserBindActivity for bindType and closes this page. Other codes do nothing.
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (num == 1) {//绑定
                            bindUser(id);
                        } else if (num == 2) {//解绑
                            unbindUser(id);
                        } else if (num == 3) {//更换防胁迫用户
                            replaceUser(otherId, id);
                        } else if (num == 4) {
                            Intent intent = new Intent(ForceUserBindActivity.this, DoorUserBindActivity.class);
                            intent.putExtra("memberId", memberId);
                            intent.putExtra("type", bindType);
                            startActivity(intent);
                            // This page finishes after starting the bind page, so it is not left
                            // behind with stale lists.
                            finish();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void loadBoundUsers(int num) {
        //按密码、指纹、ID卡分别取已绑定的用户
        AccountApi.getDeviceUsers(UserBeanUtil.getCurrentFamilyId(), num, memberId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object responseBody) {
                handleResponse((CommonResponse) responseBody);
            }

            public void handleResponse(CommonResponse<List<DeviceUserData>> response) {
                if (null == response) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    // All three users and labels are reset before the response is applied, so a
                    // type missing from the response shows "去设置".
                    passwordUser = null;
                    fingerprintUser = null;
                    idCardUser = null;
                    passwordUserIdText.setText("去设置");
                    fingerprintUserIdText.setText("去设置");
                    idCardUserIdText.setText("去设置");
                    if (response.getData() != null) {
                        for (DeviceUserData data : response.getData()) {
                            if (data.getDeviceType() == 1) {//密码
                                passwordUser = data;
                                passwordUserIdText.setText(data.getDeviceUserId());
                            } else if (data.getDeviceType() == 2) {
                                fingerprintUser = data;
                                fingerprintUserIdText.setText(data.getDeviceUserId());
                            } else if (data.getDeviceType() == 3) {
                                idCardUser = data;
                                idCardUserIdText.setText(data.getDeviceUserId());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String message) {
                ToastUtils.showToast("请求失败");
                System.out.println("error = " + message);
            }
        });
    }

    //设为防胁迫用户
    private void bindUser(long deviceUserId) {
        // Sends the chosen device user id through AccountApi.getUser; any non-null response is
        // treated as a successful bind.
        AccountApi.getUser(deviceUserId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object responseBody) {
                handleResponse((CommonResponse) responseBody);
            }

            public void handleResponse(CommonResponse response) {
                if (null == response) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    ToastUtils.showToast("绑定成功");
                    // Both loads run again so the labels and candidate lists reflect the new
                    // binding before the dialog closes.
                    loadBoundUsers(0);
                    loadBindableUsers(0);
                    if (dialog4 != null) {
                        dialog4.dismiss();
                    }
                }
            }

            @Override
            public void onFail(String message) {
                ToastUtils.showToast("请求失败");
                System.out.println("error = " + message);
            }
        });

    }

    //解绑用户
    private void unbindUser(long deviceUserId) {
        // Sends the bound device user id through AccountApi.getFamilyUsers; a non-null response
        // counts as unbound. Failure only logs, with no toast.
        AccountApi.getFamilyUsers(deviceUserId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object responseBody) {
                handleResponse((CommonResponse) responseBody);
            }

            public void handleResponse(CommonResponse response) {
                if (null == response) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    ToastUtils.showToast("解绑成功");
                    loadBoundUsers(0);
                    loadBindableUsers(0);
                    if (dialog4 != null) {
                        dialog4.dismiss();
                    }
                }
            }

            @Override
            public void onFail(String message) {
                System.out.println("error = " + message);
            }
        });

    }

    //更换防胁迫用户
    private void replaceUser(long oldUserId, long newUserId) {
        // The old bound id comes first and the new one second; any non-null response counts as
        // replaced, and failure only logs.
        AccountApi.getUserDevices(oldUserId, newUserId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object responseBody) {
                handleResponse((CommonResponse) responseBody);
            }

            public void handleResponse(CommonResponse response) {
                if (null == response) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    ToastUtils.showToast("绑定成功");
                    loadBoundUsers(0);
                    loadBindableUsers(0);
                    if (dialog4 != null) {
                        dialog4.dismiss();
                    }
                }
            }

            @Override
            public void onFail(String message) {
                System.out.println("error = " + message);
            }
        });
    }

    @Override
    public void leftIconClick(View v) {
        // Runs the base arrow handling, then finishes explicitly; no result is set for the caller.
        super.leftIconClick(v);
        finish();
    }
}
