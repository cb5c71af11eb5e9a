/*
 * Lets the user teach a gateway's infrared learner the buttons of a TV remote and save them as a
 * named set. On start it loads the device's existing learned sets to pick a free set position, and
 * from that a code base. Each on-screen key maps to a code equal to that base plus a fixed index.
 * Tapping an unlearned key sends a learn request and waits up to 25 seconds for a push event,
 * which restyles the key and records its code; tapping a learned key offers to drop it locally.
 * The save button posts every recorded code with the set position and a user-entered name, then
 * closes the page.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.DeviceApi;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.bean.CnDeviceInfo;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.bean.IrDeviceBean;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.bean.V2IrDeviceBean;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.push.PushMessage;
import com.obbetia.zhikong.utils.HexFormatter;
import com.obbetia.zhikong.utils.IrCodeUtil;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：电视学习遥控
 * 1.进入此页面，先获取遥控器已经学习按键
 * 点击未学习的按钮，选择是否进入学习状态，学习成功后按键变为已学习的样式
 * 2.点击已学习的按钮，选择是否移除已学习按键，选择移除后按钮恢复为未学习的样式
 * 选择取消，则不进行操作
 * 3.点击保存按钮，填写电视遥控器名称，保存成功退出页面，失败则停留在当前页
 */
@ActivityConfig(layout = R.layout.activity_control_tv_v2, fullScreen = false, showToolbar = true, leftIcon = R.drawable.selector_back, title = R.string.lab_smart, rightText = R.string.lab_save)
public class TvStudyControlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code that the timeout TimerTask posts through handler and that handleMessage
     * dispatches to onLearnTimeout.
     */
    private static final int LEARN_TIME_OUT = 11;
    /**
     * 按键的学习模式弹框
     */
    private AlertDialog noticeDialog;
    /**
     * 保存学习结果弹框
     */
    private AlertDialog resultDialog;
    /**
     * 已经学习过的按键对话框
     */
    private AlertDialog hasNoticeDialog;
    /**
     * 设备数据
     */
    private CnDeviceInfo deviceInfo;
    /**
     * 成功学习的按键的键值
     */
    private ArrayList<Integer> learnedCodes = new ArrayList<>();
    /**
     * 当前这套遥控器的学习Code起始值
     */
    private int currentCode = 50;
    /**
     * Key view chosen when learning starts. onKeyLearned restyles this view, so it is set before
     * sendLearnRequest and keeps pointing at the last key the user started to learn.
     */
    private ImageView selectedView;
    /**
     * 超时定时器
     */
    private Timer timeoutTimer;
    /**
     * 学习到的套数
     */
    private int learnedCount = 0;
    /**
     * 学习Code基数
     */
    private int baseCode = 50;
    /**
     * 记录发送请求的学习key
     */
    private String expectedKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData's request needs deviceInfo, so it is read before super.onCreate; that keeps it
        // set if the base class runs initData during its own onCreate.
        deviceInfo = (CnDeviceInfo) getIntent().getSerializableExtra("toDetail");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage(Message msg) {
        // java.util.Timer runs its tasks on a background thread of its own, so the timeout is
        // routed through handler and handled here.
        switch (msg.what) {
            case LEARN_TIME_OUT: {
                onLearnTimeout();
            }
            break;
            default: {

            }
        }
    }

    /**
     * Every key is routed to onClick; how a key looks marks whether it is learned.
     */
    @Override
    protected void initView() {
        ((ImageView) findViewById(R.id.tv_power)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_jingyin)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_qiehuan)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_0)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_1)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_2)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_3)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_4)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_5)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_6)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_7)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_8)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_9)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_shanchu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_qingkong)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_ch1)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_ch2)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_vol1)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_vol2)).setOnClickListener(this);
        // Only the five navigation keys get explicit not-learned backgrounds here, the same
        // drawables resetKeyBackground restores for them. The other keys keep their layout
        // backgrounds until they are learned.
        ImageView up = (ImageView) findViewById(R.id.tv_shang);
        up.setOnClickListener(this);
        up.setBackgroundResource(R.drawable.selector_tv_click_up_not);
        ImageView down = (ImageView) findViewById(R.id.tv_xia);
        down.setOnClickListener(this);
        down.setBackgroundResource(R.drawable.selector_tv_click_down_not);
        ImageView left = (ImageView) findViewById(R.id.tv_zuo);
        left.setOnClickListener(this);
        left.setBackgroundResource(R.drawable.selector_tv_click_left_not);
        ImageView right = (ImageView) findViewById(R.id.tv_you);
        right.setOnClickListener(this);
        right.setBackgroundResource(R.drawable.selector_tv_click_right_not);
        ImageView ok = (ImageView) findViewById(R.id.tv_ok);
        ok.setOnClickListener(this);
        ok.setBackgroundResource(R.drawable.selector_tv_click_center_not);
        ((ImageView) findViewById(R.id.tv_caidan)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_tuichu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_fanhui)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.tv_gengduo)).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleBar.setTitleText(getString(R.string.str_other_study_mode));
        // Created before loadLearnInfo because that request's onStart and result callbacks show
        // and dismiss it.
        loadingDialog = new MessageDialog(this);
        // Until this request succeeds, currentCode keeps its default of 50, so keys tapped before
        // then use set position 0.
        loadLearnInfo();
    }

    @Override
    public void onClick(View v) {
        // Each key passes a display name for the dialogs and a fixed index that is added to
        // currentCode. The same index is used to learn, look up and remove the key, so changing
        // one here stops earlier learned codes from matching. Indices run from 1 to 30 with 26 and
        // 27 unused, so one set fits the 30-code stride of loadLearnInfo: with currentCode 80,
        // power is 81 and Delete is 110.
        switch (v.getId()) {
            case R.id.tv_power: {
                onKeyClicked(v, "power", 1);
            }
            break;
            case R.id.tv_jingyin: {
                onKeyClicked(v, "静音", 15);
            }
            break;
            case R.id.tv_qiehuan: {
                onKeyClicked(v, "切换", 2);
            }
            break;
            case R.id.tv_1: {
                onKeyClicked(v, "1", 3);
            }
            break;
            case R.id.tv_4: {
                onKeyClicked(v, "4", 6);
            }
            break;
            case R.id.tv_7: {
                onKeyClicked(v, "7", 9);
            }
            break;
            case R.id.tv_2: {
                onKeyClicked(v, "2", 4);
            }
            break;
            case R.id.tv_5: {
                onKeyClicked(v, "5", 7);
            }
            break;
            case R.id.tv_8: {
                onKeyClicked(v, "8", 10);
            }
            break;
            case R.id.tv_3: {
                onKeyClicked(v, "3", 5);
            }
            break;
            case R.id.tv_6: {
                onKeyClicked(v, "6", 8);
            }
            break;
            case R.id.tv_9: {
                onKeyClicked(v, "9", 11);
            }
            break;
            case R.id.tv_0: {
                onKeyClicked(v, "0", 12);
            }
            break;
            case R.id.tv_shanchu: {
                onKeyClicked(v, "Delete", 30);
            }
            break;
            case R.id.tv_qingkong: {
                onKeyClicked(v, "Clear", 29);
            }
            break;
            case R.id.tv_ch1: {
                onKeyClicked(v, "CH-", 25);
            }
            break;
            case R.id.tv_vol1: {
                onKeyClicked(v, "VOL-", 18);
            }
            break;
            case R.id.tv_shang: {
                onKeyClicked(v, "Up", 19);
            }
            break;
            case R.id.tv_xia: {
                onKeyClicked(v, "Down", 20);
            }
            break;
            case R.id.tv_zuo: {
                onKeyClicked(v, "Left", 21);
            }
            break;
            case R.id.tv_you: {
                onKeyClicked(v, "Right", 22);
            }
            break;
            case R.id.tv_ok: {
                onKeyClicked(v, "OK", 23);
            }
            break;
            case R.id.tv_ch2: {
                onKeyClicked(v, "CH+", 24);
            }
            break;
            case R.id.tv_vol2: {
                onKeyClicked(v, "VOL+", 17);
            }
            break;
            case R.id.tv_caidan: {
                onKeyClicked(v, "菜单", 16);
            }
            break;
            case R.id.tv_tuichu: {
                onKeyClicked(v, "Exit", 14);
            }
            break;
            case R.id.tv_fanhui: {
                onKeyClicked(v, "返回", 13);
            }
            break;
            case R.id.tv_gengduo: {
                onKeyClicked(v, "More", 28);
            }
            break;
        }
    }

    @Override
    public void leftIconClick(View v) {
        // Closes without saving; codes learned on this page live only in learnedCodes and are not
        // sent to the server.
        finish();
    }

    @Override
    public void rightTextClick(View v) {
        //保存学习按键数据
        showSaveDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventSubscribeDto(PushMessage deviceEvent) {
        // Push events for other devices are ignored. Any event for this device closes the learning
        // dialog, even a type other than the three handled below.
        if (deviceEvent.getDeviceId() == deviceInfo.getId().longValue()) {
            if (noticeDialog != null && noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            if (deviceEvent.getMsgType() == 5815) {//学习成功
                String keyCode = deviceEvent.getExtraText();
                // Only a non-empty key text reaches onKeyLearned and gets recorded; the success
                // toast appears either way.
                if (!TextUtils.isEmpty(keyCode)) {
                    LogUtil.logDebug("ZM", "keyCode : " + keyCode);
                    onKeyLearned(keyCode);
                }
                ToastUtils.showToast(getString(R.string.lab_study_success));
            } else if (deviceEvent.getMsgType() == 5816) {//学习失败
                ToastUtils.showToast(getString(R.string.lab_study_fail));
            } else if (deviceEvent.getMsgType() == 5817) {//学习达到上限
                ToastUtils.showToast(getString(R.string.lab_study_full));
            }
        }
    }

    /**
     * Asks the gateway to learn one key. The real code, for example 50 + 1 = 51 for power at set
     * position 0, is turned into expectedKey so onKeyLearned can tell whether a pushed key text
     * belongs to this request. The same code is also passed with "02" to HexFormatter to build the
     * request parameter.
     */
    public void sendLearnRequest(int keyIndex) {
        int realCode = currentCode + keyIndex;
        expectedKey = IrCodeUtil.toKeyCode(realCode);
        String param = HexFormatter.format("02", realCode);
        LogUtil.logDebug("ZM", "MATCH = " + param);
        DeviceApi.transmitIrCode(UserBeanUtil.getUserId(),
                deviceInfo.getGatewaySnid().longValue(),
                deviceInfo.getId().longValue(),
                param,
                new ResultCallback() {
                    @Override
                    public void onStart() {
                        LogUtil.logDebug("ZM", "onStart = ");
                    }

                    @Override
                    public void onSuccess(Object data) {
                        LogUtil.logDebug("ZM", "onSuccess = ");
                        // The learn result arrives later as a push event. A successful request
                        // only starts the 25-second wait, which replaces any earlier timer.
                        resetTimeout(false);
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.logDebug("ZM", "onFail = " + msg);
                        ToastUtils.showToast(msg);
                        // On failure no timer was started; closing the dialog lets the user tap
                        // the key again.
                        if (noticeDialog != null && noticeDialog.isShowing()) {
                            noticeDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Learned keys get the removal prompt. The others get a new learning dialog that replaces the
     * noticeDialog field, which the push handler, a failed request and the timeout all use to
     * close it.
     */
    private void onKeyClicked(View v, String name, int keyIndex) {
        if (isKeyLearned(keyIndex)) {//已学习的按钮
            showLearnedNotice(this, v, name, keyIndex);
        } else {
            noticeDialog = new AlertDialog.Builder(this).create();
            View view = View.inflate(this, R.layout.dialog_device_add_notice, null);
            TextView title = (TextView) view.findViewById(R.id.txt_title);
            title.setText(getString(R.string.dialog_title_notice));
            TextView msg = (TextView) view.findViewById(R.id.txt_msg);
            TextView btnCancel = (TextView) view.findViewById(R.id.txt_cancle);
            msg.setText(getString(R.string.base_study_or_not) + ":" + name);
            msg.setGravity(Gravity.CENTER);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                }
            });
            final TextView btnOk = (TextView) view.findViewById(R.id.txt_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Both buttons are hidden while learning. From here the dialog closes only
                    // through a push event for this device, a failed request or the timeout.
                    msg.setText(getString(R.string.base_study_ing) + ":" + name);
                    btnOk.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    // v is the tapped key, because this listener's own parameter is named clicked.
                    // It is stored before the request so onKeyLearned restyles the right view.
                    selectedView = (ImageView) v;
                    sendLearnRequest(keyIndex);
                }
            });
            noticeDialog.setView(view);
            noticeDialog.show();
        }
    }

    private boolean isKeyLearned(int keyIndex) {
        // Compares currentCode + keyIndex against the stored codes, so a key counts as learned
        // only within the current set. For example, a stored 81 marks power as learned when
        // currentCode is 80, but not when it is 50.
        int realCode = currentCode + keyIndex;
        if (learnedCodes != null && learnedCodes.size() > 0) {
            for (int code : learnedCodes) {
                if (code == realCode) {
                    return true;
                }
            }
        }
        return false;
    }

    private void resetTimeout(boolean stopOnly) {
        // Any running timer is cancelled first, so at most one timeout is pending. With stopOnly
        // true the method only stops the timer; otherwise it schedules LEARN_TIME_OUT after 1000 *
        // 25 = 25000 ms.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (!stopOnly) {
            //设置超时
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TvStudyControlActivity.this.handler.sendEmptyMessage(LEARN_TIME_OUT);
                }
            }, 1000 * 25);
        }
    }

    private void onLearnTimeout() {
        // The timer has already fired. Dropping its reference leaves nothing pending, and then the
        // learning dialog is closed if it is still open.
        resetTimeout(true);
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and removes a timeout message that may already be queued, so no timeout
        // runs after destruction. An open dialog is dismissed so its window is not left attached
        // to a finished activity.
        resetTimeout(true);
        handler.removeMessages(LEARN_TIME_OUT);
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    /**
     * 接收到键值
     *
     * @param keyCode
     */
    private void onKeyLearned(String keyCode) {
        // The key text is compared, ignoring case, with the one built in sendLearnRequest. Only a
        // match restyles selectedView: navigation keys get the learned variant of their drawables,
        // and every other key gets v2_tv_study_ok.
        if (keyCode.equalsIgnoreCase(expectedKey)) {
            if (selectedView.getId() == R.id.tv_shang) {
                selectedView.setBackgroundResource(R.drawable.selector_tv_click_up);
            } else if (selectedView.getId() == R.id.tv_xia) {
                selectedView.setBackgroundResource(R.drawable.selector_tv_click_down);
            } else if (selectedView.getId() == R.id.tv_zuo) {
                selectedView.setBackgroundResource(R.drawable.selector_tv_click_left);
            } else if (selectedView.getId() == R.id.tv_you) {
                selectedView.setBackgroundResource(R.drawable.selector_tv_click_right);
            } else if (selectedView.getId() == R.id.tv_ok) {
                selectedView.setBackgroundResource(R.drawable.selector_tv_click_center);
            } else {
                selectedView.setBackgroundResource(R.drawable.v2_tv_study_ok);
            }
        }
        // The code is recorded whether or not it matched expectedKey. For isKeyLearned and
        // removeLearnedKey to find it, IrCodeUtil.toIndex has to yield values on the same scale as
        // currentCode + keyIndex.
        int id = IrCodeUtil.toIndex(keyCode);
        learnedCodes.add(id);

    }

    /**
     * 根据按键id恢复未学习的背景
     *
     * @param view
     */
    private void resetKeyBackground(ImageView view) {
        // Mirrors the drawable choice in onKeyLearned: navigation keys go back to the not-learned
        // variants set in initView, and every other key goes back to selector_tv_click.
        if (view.getId() == R.id.tv_shang) {
            view.setBackgroundResource(R.drawable.selector_tv_click_up_not);
        } else if (view.getId() == R.id.tv_xia) {
            view.setBackgroundResource(R.drawable.selector_tv_click_down_not);
        } else if (view.getId() == R.id.tv_zuo) {
            view.setBackgroundResource(R.drawable.selector_tv_click_left_not);
        } else if (view.getId() == R.id.tv_you) {
            view.setBackgroundResource(R.drawable.selector_tv_click_right_not);
        } else if (view.getId() == R.id.tv_ok) {
            view.setBackgroundResource(R.drawable.selector_tv_click_center_not);
        } else {
            view.setBackgroundResource(R.drawable.selector_tv_click);
        }
    }


    private void saveLearnedKeys(String name) {
        // With nothing learned, the user is told to learn first and no request is sent.
        if (learnedCodes == null || learnedCodes.size() == 0) {
            ToastUtils.showToast(getString(R.string.lab_tv_study_first));
            return;
        }
        // learnedCodes is copied into an int array in list order, so codes go out in the order
        // they were learned, leaving out removed ones.
        final int[] keys = new int[learnedCodes.size()];
        if (learnedCodes != null && learnedCodes.size() > 0) {
            for (int i = 0; i < learnedCodes.size(); i++) {
                keys[i] = learnedCodes.get(i);
            }
        }
        // learnedCount is the set position chosen in loadLearnInfo, so the saved codes travel with
        // the position they were derived from.
        DeviceApi.saveIrKeys(deviceInfo.getId().longValue(),
                2,
                learnedCount,
                name,
                keys,
                new ResultCallback() {
                    @Override
                    public void onStart() {
                        loadingDialog.showMessage(getString(R.string.base_saveing));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        loadingDialog.dismissDelayed(1L);
                        ToastUtils.showToast(getString(R.string.family_code_save_success));
                        // The page closes only after a successful save; on failure it stays open
                        // so the user can retry.
                        TvStudyControlActivity.this.finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        loadingDialog.dismissDelayed(1L);
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * 输入保存学习按键的名称
     */
    private void showSaveDialog() {
        // Skips building a second dialog while one is already on screen.
        if (resultDialog == null || !resultDialog.isShowing()) {
            resultDialog = new AlertDialog.Builder(this).create();
            View view = View.inflate(this, R.layout.dialog_ir_match_result_success, null);
            final EditText et = (EditText) view.findViewById(R.id.edt_ir_device_name);
            TextView txtCannel = (TextView) view.findViewById(R.id.txt_cancle);
            TextView txtOk = (TextView) view.findViewById(R.id.txt_ok);
            txtCannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                }
            });
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming means a name of only spaces counts as empty, which keeps the dialog
                    // open with a prompt.
                    String name = et.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(getString(R.string.dialog_title_device_update_name));
                    } else {
                        resultDialog.dismiss();
                        //保存遥控器到智能中心并退出页面
                        saveLearnedKeys(name);
                    }
                }
            });
            resultDialog.setView(view);
            resultDialog.show();
        }
    }

    /**
     * 获取已经学习过的红外遥控器信息
     */
    private void loadLearnInfo() {
        DeviceApi.getLearnInfo(deviceInfo.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // Only getLearnings from this response feeds the code base; it lists the sets
                // already learned on the device.
                CommonResponse<V2IrDeviceBean> commonResponse = (CommonResponse<V2IrDeviceBean>) response;
                loadingDialog.dismissDelayed(1L);
                V2IrDeviceBean bean = commonResponse.getData();
                bean.getIrDevices();
                List<IrDeviceBean> learnings = bean.getLearnings();
                if (learnings != null && learnings.size() > 0) {
                    // Each set takes 30 codes above baseCode. For learned positions 0,1,3,
                    // countLearnGap gives 2, so currentCode becomes 50 + 2 * 30 = 110 and power
                    // maps to 111.
                    learnedCount = countLearnGap(learnings);
                    currentCode = baseCode + learnedCount * 30;
                } else {
                    // With no earlier sets, position 0 is used. countLearnGap's own empty-list
                    // result of 1 is not reached from here.
                    currentCode = baseCode;
                    learnedCount = 0;
                }
            }

            @Override
            public void onStart() {
                loadingDialog.showMessage(getString(R.string.base_loading));
            }

            @Override
            public void onFail(String msg) {
                loadingDialog.dismissDelayed(1L);
                ToastUtils.showToast(msg);
            }
        });
    }

    /**
     * Scans positions in list order and returns the first free position at the first hole.
     * For example, 0,1,3 gives 2. With no hole it returns the list size: 0,1,2 gives 3. A null or
     * empty list gives 1.
     */
    private int countLearnGap(List<IrDeviceBean> learnings) {
        if (learnings == null || learnings.size() == 0) {
            return 1;
        }
        // Starting from the size means that a list without holes, with positions starting at 0,
        // yields the position just after its last entry.
        int gap = learnings.size();
        for (int i = 0; i < learnings.size(); i++) {
            IrDeviceBean current = learnings.get(i);
            int curCode = current.getPos();
            if (learnings.size() > i + 1) {
                IrDeviceBean next = learnings.get(i + 1);
                int nextCode = next.getPos();
                // Only neighbours are compared, and the loop stops at the first hole, so 0,2,4
                // gives 1. The list has to be sorted by position for the result to be a free slot.
                if (nextCode > curCode + 1) {
                    gap = curCode + 1;
                    break;
                }
            }
        }
        return gap;
    }

    /**
     * Confirming removes the key only from learnedCodes and restores its not-learned background.
     * Nothing goes to the server until the user saves.
     */
    private void showLearnedNotice(Context context, final View view, String name, final int keyIndex) {
        hasNoticeDialog = new AlertDialog.Builder(context).create();
        View v = View.inflate(context, R.layout.dialog_device_add_notice, null);
        TextView title = (TextView) v.findViewById(R.id.txt_title);
        title.setText(context.getString(R.string.dialog_title_notice));
        TextView msg = (TextView) v.findViewById(R.id.txt_msg);
        TextView btnCancel = (TextView) v.findViewById(R.id.txt_cancle);
        msg.setText("\"" + name + "\"" + context.getString(R.string.base_study_has_notice));
        msg.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasNoticeDialog.dismiss();
            }
        });
        TextView btnOk = (TextView) v.findViewById(R.id.txt_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLearnedKey(view, keyIndex);
                hasNoticeDialog.dismiss();
            }
        });
        hasNoticeDialog.setView(v);
        hasNoticeDialog.show();
    }

    private void removeLearnedKey(View view, int keyIndex) {
        int realCode = currentCode + keyIndex;
        if (learnedCodes != null && learnedCodes.size() > 0) {
            for (int i = 0; i < learnedCodes.size(); i++) {
                // Comparing an Integer with an int unboxes it, so this is a value match. Only the
                // first matching entry is removed, and remove(i) takes an index here because i is
                // an int.
                if (learnedCodes.get(i) == realCode) {
                    learnedCodes.remove(i);
                    break;
                }
            }
        }
        resetKeyBackground((ImageView) view);

    }

}
