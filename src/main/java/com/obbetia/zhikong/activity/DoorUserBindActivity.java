/*
 * Lists the lock entries of one kind (1 password, 2 fingerprint, 3 ID card) bound to a family
 * member, and lets a user whose family state is 1 bind or unbind them. Two lists load on start:
 * boundUsers holds this member's entries, shown in the recycler view, and typeUsers holds every
 * entry of that kind in the family, offered in a bottom sheet. Tapping a row opens the sheet;
 * picking an entry or the unbind button leads to a confirmation dialog whose action code selects
 * bindUser or unbindUser. Each successful change reloads both lists and closes the sheet.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.DeviceUserAdapter;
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
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定界面
 */
@ActivityInitParams(layoutId = R.layout.activity_door_user_bind, hasDrawer = false, hasToolbar = true, leftIconRes = R.drawable.selector_back)
public class DoorUserBindActivity extends BaseActivity {

    private NormalRecyclerView recyclerView;
    private TextView emptyView;
    private BottomListDialog actionDialog;
    private DeviceUserAdapter userAdapter;

    /**
     * This member's entries as returned by the server, plus a placeholder row for users with edit
     * rights; shown in the recycler view.
     */
    private List<DeviceUserData> boundUsers = new ArrayList<>();
    /**
     * All entries of the chosen kind in the current family, offered as bind candidates.
     */
    private List<DeviceUserData> typeUsers = new ArrayList<>();


    /**
     * Member id and kind come from the intent; both default to 0, which matches none of the title
     * branches.
     */
    private long memberId;
    private int bindType;

    @Override
    protected void handleUiMessage(Message msg) {
    }


    @Override
    protected void initViews() {
        emptyView = (TextView) findViewById(R.id.mm_tv);
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        recyclerView.setItemViewClickListener(new ItemClickListener<DeviceUserData>() {
            @Override
            public void onItemClick(View view, int position, DeviceUserData data) {
                // Only family state 1 may edit; for anyone else a tap just shows a toast. The
                // row's type decides the sheet layout, with -1 marking the placeholder row.
                if (UserBeanUtil.getUserInFamilyState(UserBeanUtil.getCurrentFamilyId() + "") == 1) {
                    showBindDialog(data.getType(), data.getId());
                } else {
                    ToastUtils.showToast("友情提示:您没有权限设置");
                }
            }
        });
    }

    @Override
    protected void initData() {
        memberId = getIntent().getLongExtra("memberId", 0);
        bindType = getIntent().getIntExtra("type", 0);
        if (bindType == 1) {
            toolbar.setTitleText("密码列表");
        } else if (bindType == 2) {
            toolbar.setTitleText("指纹列表");
        } else if (bindType == 3) {
            toolbar.setTitleText("ID卡列表");
        }
        // The two requests run independently and may finish in either order; showBindDialog pushes
        // typeUsers to the adapter again whenever the sheet opens.
        loadUsers(bindType);
        loadAllUsers(bindType);
    }

    private void loadUsers(final int type) {
        FamilyApi.getDeviceUsersByType(UserBeanUtil.getCurrentFamilyId(), type, memberId, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((CommonResponse<List<DeviceUserData>>) response);
            }

            @Override
            public void onStart() {

            }

            public void handleResponse(CommonResponse<List<DeviceUserData>> response) {
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }
                // Clearing before the refill keeps a reload from duplicating rows.
                boundUsers.clear();
                if (response.getData() != null) {
                    for (DeviceUserData deviceUser : response.getData()) {
                        boundUsers.add(deviceUser);
                    }
                }
                // For kinds 1 to 3, users with edit rights get a trailing placeholder row for
                // starting a new binding, so their list is not empty. Other users see the empty
                // view when nothing is bound.
                if (UserBeanUtil.getUserInFamilyState(UserBeanUtil.getCurrentFamilyId() + "") == 1) {
                    if (type == 1) {
                        addPendingUser("添加密码绑定");
                    } else if (type == 2) {
                        addPendingUser("添加指纹绑定");
                    } else if (type == 3) {
                        addPendingUser("添加ID卡绑定");
                    }
                } else {
                    if (boundUsers.size() == 0) {

                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                recyclerView.setData(boundUsers);
            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
            }
        });
    }

    private void loadAllUsers(int type) {
        FamilyApi.getDeviceUsers(UserBeanUtil.getCurrentFamilyId(), type, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((CommonResponse<List<DeviceUserData>>) response);
            }

            @Override
            public void onStart() {

            }

            public void handleResponse(CommonResponse<List<DeviceUserData>> response) {
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }
                typeUsers.clear();
                if (response.getData() != null) {
                    for (DeviceUserData deviceUser : response.getData()) {
                        typeUsers.add(deviceUser);
                    }
                    // The adapter exists only after the sheet has been opened once; until then the
                    // list waits for showBindDialog.
                    if (userAdapter != null) {
                        userAdapter.setDeviceUsers(typeUsers);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
            }
        });
    }

    /**
     * Builds the sheet and its adapter on first use and reuses them afterwards, resetting the item
     * listener each time. Type -1 (the placeholder) shows no unbind button and hides cancel; any
     * other type offers unbind for bindId.
     */
    private void showBindDialog(int type, final long bindId) {
        if (actionDialog == null) {
            userAdapter = new DeviceUserAdapter(activityContext);
            actionDialog = new BottomListDialog(this, R.style.MYdialog, userAdapter);
        }
        userAdapter.setClickListener(new ItemClickListener<DeviceUserData>() {
            @Override
            public void onItemClick(View view, int position, final DeviceUserData data) {
                // Action 1 binds the picked candidate, identified by its own id.
                showConfirmDialog("您确定把该用户与智能锁" + data.getDeviceUserId() + "绑定吗？", 1, data.getId());
            }
        });
        if (type != -1) {
            actionDialog.showBottomList("绑定智能锁用户", "解绑", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //执行解绑
                    showConfirmDialog("您确定要解绑该用户吗？", 2, bindId);
                }
            });
            actionDialog.setCancelVisible(true);
        } else {
            actionDialog.showBottomList("绑定智能锁用户", null, null);
            actionDialog.setCancelVisible(false);
        }
        // Refreshes the sheet with the latest typeUsers each time it opens.
        userAdapter.setDeviceUsers(typeUsers);

    }

    @Override
    public void leftIconClick(View view) {
        super.leftIconClick(view);
        finish();
    }

    /**
     * Action 1 calls bindUser and action 2 calls unbindUser with the given id; any other code does
     * nothing on confirm.
     */
    public void showConfirmDialog(String msg, final int action, final long id) {
        new AlertDialog.Builder(this)
                .setTitle("友情提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (action == 1) {
                            bindUser(id);
                        } else if (action == 2) {
                            unbindUser(id);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void bindUser(long id) {
        // Sends the candidate id with memberId through FamilyApi.deleteDeviceUser; any non-null
        // reply counts as success.
        FamilyApi.deleteDeviceUser(id, memberId, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((CommonResponse) response);
            }

            @Override
            public void onStart() {

            }

            public void handleResponse(CommonResponse response) {
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }
                //更新完成之后要刷新两个列表
                ToastUtils.showToast("绑定成功");
                // Both lists are reloaded because the entry moves from the candidates into this
                // member's bindings.
                loadUsers(bindType);
                loadAllUsers(bindType);
                if (actionDialog != null) {
                    actionDialog.dismiss();
                }
            }

            @Override
            public void onFail(String error) {
                ToastUtils.showToast("请求失败");
                System.out.println("error = " + error);
            }
        });
    }

    private void unbindUser(long id) {
        // Sends only the bound entry's id through FamilyApi.getUserFamilies; a non-null reply is
        // treated as success and both lists are reloaded.
        FamilyApi.getUserFamilies(id, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((CommonResponse) response);
            }

            @Override
            public void onStart() {

            }

            public void handleResponse(CommonResponse response) {
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                    return;
                }
                //更新完成之后要刷新两个列表
                ToastUtils.showToast("解绑成功");
                loadUsers(bindType);
                loadAllUsers(bindType);
                if (actionDialog != null) {
                    actionDialog.dismiss();
                }
            }

            @Override
            public void onFail(String error) {
                ToastUtils.showToast("请求失败");
                System.out.println("error = " + error);
            }
        });
    }

    /**
     * The placeholder row stores its label in the deviceUserId field, and type -1 tells
     * showBindDialog to offer binding only.
     */
    private void addPendingUser(String name) {
        DeviceUserData user = new DeviceUserData();
        user.setDeviceUserId(name);
        user.setType(-1);
        boundUsers.add(user);
    }


}
