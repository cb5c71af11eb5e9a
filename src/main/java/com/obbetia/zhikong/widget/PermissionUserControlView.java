/*
 * Lists the members of the current family in the embedded NormalRecyclerView so a member can be
 * chosen for permission editing. Construction inflates the layout and starts loading members, but
 * only when a current family id is set. The response fills the members list, which is then handed
 * to the recycler. Tapping a member opens PermissionDetailActivity in mode 1 with that member,
 * started for result with request code 1 from the host context, which must be a
 * PermissionControlActivity.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.PermissionControlActivity;
import com.obbetia.zhikong.activity.PermissionDetailActivity;
import com.obbetia.zhikong.api.FamilyApi;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.FmMember;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户控制权控制view
 */

public class PermissionUserControlView extends LinearLayout {
    private NormalRecyclerView recyclerView;
    /**
     * The same list object is cleared, refilled and passed to the recycler on every load.
     */
    private List<FmMember> members = new ArrayList<>();
    private Context context;

    /**
     * initView must run before setupListener, which uses the inner recycler view.
     */
    public PermissionUserControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        setupListener();
    }

    public PermissionUserControlView(Context context) {
        this(context, null);
    }

    public PermissionUserControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void initView() {
        View view = View.inflate(context, R.layout.widget_permission_control_user, this);
        recyclerView = (NormalRecyclerView) view.findViewById(R.id.normal_recyclerview);

    }

    /**
     * The load is asynchronous, so the click listener is attached before data arrives. It is set
     * on the inner view's adapter, which must already exist.
     */
    private void setupListener() {
        loadMembers();

        recyclerView.setItemViewClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Mode 1, the "member" key and request code 1 separate this from the device view,
                // which uses mode 0, "device" and code 0. The cast of context requires the host to
                // be a PermissionControlActivity.
                Intent intent = new Intent(getContext(), PermissionDetailActivity.class);
                intent.putExtra("mode", 1);
                Bundle b=new Bundle();
                FmMember member = (FmMember) data;
                b.putSerializable("member", member);
                intent.putExtras(b);
                ((PermissionControlActivity) context).startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 网络请求获取 家庭成员
     */
    public void loadMembers() {
        // -1L means no current family is selected; in that case no request is made and the list
        // stays as it was.
        if (UserBeanUtil.getCurrentFamilyId() != -1L) {
            FamilyApi.getFamilyMembers(UserBeanUtil.getUserId(), UserBeanUtil.getCurrentFamilyId(),
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((CommonResponse<List<FmMember>>) response);
                        }

                        @Override
                        public void onStart() {

                        }

                        public void handleResponse(CommonResponse<List<FmMember>> response) {

                            System.out.println("onSuccess = " + response);
                            // A null response shows a toast and keeps the previously shown
                            // members.
                            if (response == null) {
                                ToastUtils.showToast("服务器返回异常");
                                return;
                            }

                            // Clearing before refilling keeps repeated loads from piling up
                            // duplicate entries.
                            members.clear();
                            for (FmMember member : response.getData()) {
                                members.add(member);
                            }

                            recyclerView.setData(members);
                        }

                        @Override
                        public void onFail(String error) {
                            // A failure is only printed to standard output; the list is left
                            // unchanged.
                            System.out.println("error = " + error);
                        }
                    });
        }
    }


}
