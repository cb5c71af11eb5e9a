/*
 * Edits who may use what. In mode 0 it lists the current family's members for one device, and in
 * modes 1 and 2 it lists every device in MainActivity.deviceList for one member. loadAccessData
 * first builds one PermissionControl per row in the shared controls list. loadPermissions then
 * fetches the access list and sets state 1 on each row that has access before handing controls to
 * the recycler view, and in mode 2 it also regroups the rows into allowed devices, a header row
 * and denied devices. Any row click sets changed, and leaving by the back icon or the back key
 * returns RESULT_OK only when it is set.
 */
package com.obbetia.zhikong.activity;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.bean.PermissionControl;
import com.obbetia.zhikong.bean.PermissionData;
import com.obbetia.zhikong.bean.PermissionDevice;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.DeviceFilter;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.NormalRecyclerView;

import java.util.ArrayList;
import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_permission_detail, hasDrawer = false, hasToolbar = true,
        leftIconRes = R.drawable.selector_back)
public class PermissionDetailActivity extends BaseActivity {
    /**
     * 0 means a device and 1 or 2 means a member. It is read from the "mode" extra with 0 as the
     * default, so a missing extra opens the device view; any other value loads nothing.
     */
    private int mode;

    private SimpleDraweeView headImage;
    private NormalRecyclerView recyclerView;

    private PermissionDevice device;
    private FmMember member;

    /**
     * Rows shown in the list. loadAccessData or buildDeviceControls fills it, and loadPermissions
     * then marks it and, in mode 2, reorders it.
     */
    private ArrayList<PermissionControl> controls = new ArrayList<>();

    private List<Long> accessDeviceIds;
    private List<Long> accessUserIds;

    /**
     * Scratch lists for the mode 2 regrouping; both are cleared at the start of each regroup.
     */
    private ArrayList<PermissionControl> allowedControls = new ArrayList<>();
    private ArrayList<PermissionControl> deniedControls = new ArrayList<>();
    /**
     * Set by any item click, without checking whether a state actually changed. It decides whether
     * RESULT_OK is returned.
     */
    private boolean changed;

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        headImage = (SimpleDraweeView) findViewById(R.id.img_head);
        recyclerView = (NormalRecyclerView) findViewById(R.id.normal_recyclerview);
        recyclerView.setItemViewClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int type, Object obj) {
                changed = true;
            }
        });
    }

    @Override
    protected void initData() {
        mode = (int) getIntent().getIntExtra("mode", 0);
        if (mode == 0) {
            device = (PermissionDevice) getIntent().getSerializableExtra("device");

            toolbar.setTitleText(device.getDeviceName());
            // Device mode uses a white placeholder and the local icon for the device type rather
            // than a remote image.
            headImage.setHierarchy(buildHierarchy(R.color.white_ff, 0));
            int imgId = DeviceFilter.getIconRes(device.getDeviceType());
            headImage.setActualImageResource(imgId);
            if (device != null) {
                loadAccessData();
            }
        } else if (mode == 1 || mode == 2) {
            member = (FmMember) getIntent().getSerializableExtra("member");

            toolbar.setTitleText(member.getName());
            headImage.setHierarchy(buildHierarchy(R.drawable.icon_head_df, 0));

            // A member without a head image gets an empty URI string; otherwise the stored path is
            // appended to the API base URL.
            String headUri = member.getHeadImg() == null ? "" : ApiClient.baseUrlWithSlash + member.getHeadImg();
            Uri uri = Uri.parse(headUri);
            headImage.setImageURI(uri);
            if (member != null) {
                loadAccessData();
            }
        }
    }

    /**
     * Only one of userId and deviceId carries a real id: device mode passes userId 0, and member
     * modes pass deviceId 0. It must run after the rows exist, because it only marks rows already
     * in controls.
     */
    private void loadPermissions(long userId, long deviceId) {
        FamilyApi.getPermission(UserBeanUtil.getCurrentFamilyId(), deviceId, userId, UserBeanUtil.getUserId(), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                CommonResponse<PermissionData> response = (CommonResponse<PermissionData>) obj;
                handleResponse(response);
            }

            @Override
            public void onStart() {
            }

            public void handleResponse(CommonResponse<PermissionData> response) {
                // A null response shows a server error toast and leaves the list empty.
                if (response == null) {
                    ToastUtils.showToast("服务器返回异常");
                } else {
                    if (mode == 0) {
                        // Rows are matched by member id in mode 0 and by device id in modes 1 and
                        // 2. The ids are boxed as Long, so contains compares them by value with
                        // the returned list, and rows not in the list are left untouched.
                        accessUserIds = response.getData().getAccessUsers();
                        if (accessUserIds != null && accessUserIds.size() > 0) {
                            for (PermissionControl control : controls) {
                                if (accessUserIds.contains(new Long(control.getMemberId()))) {
                                    control.setState(1);
                                }
                            }
                        }
                    } else if (mode == 1) {
                        accessDeviceIds = response.getData().getAccessDevices();
                        if (accessDeviceIds != null && accessDeviceIds.size() > 0) {
                            for (PermissionControl control : controls) {
                                if (accessDeviceIds.contains(new Long(control.getDeviceId()))) {
                                    control.setState(1);
                                }
                            }
                        }
                    }else if (mode == 2){
                        // Example: devices A, B and C, with access to B only, become B, the
                        // header, A, C.
                        accessDeviceIds = response.getData().getAccessDevices();
                        if (accessDeviceIds != null && accessDeviceIds.size() > 0) {
                            allowedControls.clear();
                            deniedControls.clear();
                            for (PermissionControl control : controls) {
                                if (accessDeviceIds.contains(new Long(control.getDeviceId()))) {
                                    control.setState(1);
                                    allowedControls.add(control);
                                }else{
                                    deniedControls.add(control);
                                }
                            }

                            // allowed devices first, then a header row, then the rest
                            controls.clear();
                            controls.addAll(allowedControls);
                            // The header row carries only a name, with mode 3 and state 0.
                            PermissionControl control = new PermissionControl();
                            control.setDeviceName("无权限设备");
                            control.setState(0);
                            control.setMode(3);
                            controls.add(control);
                            controls.addAll(deniedControls);
                        }else{
                            PermissionControl control = new PermissionControl();
                            control.setDeviceName("无权限设备");
                            control.setState(0);
                            control.setMode(3);

                            // With no allowed devices the header is placed first, so every device
                            // is listed under it in build order.
                            controls.add(0, control);
                        }
                    }

                    // Modes 0 and 1 show controls in build order; only mode 2 is reordered.
                    recyclerView.setData(controls);
                }
            }

            @Override
            public void onFail(String error) {
                System.out.println("error = " + error);
                ToastUtils.showToast(error);
            }
        });
    }


    /**
     * Mode 0 does nothing when there is no current family (id -1). Otherwise it fetches the
     * members, builds a row for each with this device's id, and only then calls loadPermissions.
     * Member modes build their rows at once from the cached device list and then request
     * permissions.
     */
    private void loadAccessData() {
        if (mode == 0) {
            if (UserBeanUtil.getCurrentFamilyId() != -1) {
                FamilyApi.getFamilyMembers(UserBeanUtil.getUserId(), UserBeanUtil.getCurrentFamilyId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        CommonResponse<List<FmMember>> response = (CommonResponse<List<FmMember>>) obj;
                        handleResponse(response);
                    }

                    @Override
                    public void onStart() {
                    }

                    public void handleResponse(CommonResponse<List<FmMember>> response) {
                        System.out.println("onSuccess = " + response);
                        if (response == null) {
                            ToastUtils.showToast("服务器返回异常");
                        } else {
                            List<FmMember> members = response.getData();
                            for (FmMember member : members) {

                                PermissionControl control = new PermissionControl();
                                control.setMemberId(member.getUserId());
                                control.setMemberName(member.getName());
                                control.setMode(mode);
                                control.setDeviceId(device.getDeviceId());
                                controls.add(control);
                            }

                            loadPermissions(0, device.getDeviceId());
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        System.out.println("error = " + error);
                        ToastUtils.showToast(error);
                    }
                });
            }
        } else if (mode == 1 || mode == 2) {
            buildDeviceControls();
            loadPermissions(member.getUserId(), 0);
        }
    }

    /**
     * Builds a circular image with the given placeholder fitted to the centre. The duration is the
     * fade-in time, and both callers here pass 0 for no fade.
     */
    public GenericDraweeHierarchy buildHierarchy(int picResId, int duration) {
        return new GenericDraweeHierarchyBuilder(activityContext.getResources())
                .setRoundingParams(RoundingParams.asCircle())
                .setPlaceholderImage(picResId)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFadeDuration(duration)
                .build();
    }

    @Override
    public void leftIconClick(View v) {
        super.leftIconClick(v);
        saveResult();
        finish();
    }


    /**
     * A result is set only after a change; otherwise the caller receives the platform default,
     * RESULT_CANCELED.
     */
    public void saveResult() {
        if (changed) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the result and finishes here, and the event is still passed on to the
        // base handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the device list cached in MainActivity and builds one row per device, tagged with this
     * member's id and the current mode. Null or empty names become "".
     */
    private void buildDeviceControls() {
        List<CnDeviceInfo> list = MainActivity.deviceList;
        for (CnDeviceInfo device : list) {
            String name = device.getDeviceName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            PermissionControl control = new PermissionControl();
            control.setDeviceId(device.getId());
            control.setDeviceName(name);
            control.setMode(mode);
            control.setMemberId(member.getUserId());
            controls.add(control);
        }
    }
}
