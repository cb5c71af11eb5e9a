/*
 * Lets the user try the code positions of the brand list picked on the previous screen, one
 * position at a time, by sending test keys, and save the position that works under a name. The
 * name and code lists come from static fields of IrTvBrandActivity when the screen is created, and
 * an ETDevice holds the current position. Each key button stores a key code and calls
 * encodeCurrentKey, which maps the device position to a code index and a brand key and encodes the
 * key with them. The previous, next and held auto buttons move the position, and the done action
 * saves the chosen code index and position.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltezo.a.a.b_2;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.bean.ETDevice;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.db.DbUtil;
import com.obbetia.zhikong.db.table.IrTvData;
import com.obbetia.zhikong.util.ToastUtils;

import java.util.List;

@ActivityInitParams(
        layoutId = R.layout.activity_step_know_tv,
        hasDrawer = false,
        hasToolbar = true,
        titleRes = R.string.lab_smart,
        rightTextRes = R.string.lab_done,
        leftIconRes = R.drawable.selector_back
)
public class IrSetpKnowTvActivity extends BaseActivity implements View.OnClickListener {
    private String type = "";
    private TextView titleView;

    private DeviceInfo deviceInfo;
    /**
     * Holds the current code position. Its GetBrandPos, not brandPos, is the position that keys
     * are encoded for and that gets saved.
     */
    private ETDevice device;
    /**
     * Position the next step starts from. The auto thread leaves it one ahead of the device
     * position, so the step buttons reload it from device first.
     */
    private int brandPos;
    /**
     * Number of entries in brandCodes, so valid positions run from 0 to brandCount - 1.
     */
    protected int brandCount;

    @Override
    protected void handleUiMessage(Message msg) {
        // Message 1 redraws the 1-based counter; for example, device position 0 with 12 codes shows
        // "1/12".
        switch (msg.what) {
            case 1:
                try {
                    // Reads the device position, because during auto stepping brandPos may already
                    // point at the next position.
                    titleView.setText(Integer.valueOf(device.GetBrandPos() + 1).toString() + "/" + brandCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        System.out.println("mDeviceInfo = " + deviceInfo.toString());
        // brandNames and brandCodes are the static lists the brand screen filled. They are read
        // before super.onCreate, so brandCount is set before any setup the base class runs there.
        brandNames = IrTvBrandActivity.cmdData;
        brandCodes = IrTvBrandActivity.brandList;
        brandCount = brandCodes.size();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        // brandPos is still 0 here, so the title starts at "1/" followed by brandCount.
        titleView.setText(Integer.valueOf(brandPos + 1).toString() + "/" + brandCount);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_all);
        // Lifting a finger anywhere on the scroll area stops auto stepping. Returning false leaves
        // the touch to the ScrollView, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        autoRunning = false;
                        break;
                }
                return false;
            }
        });
        ((TextView) findViewById(R.id.text_layout_bottom_up)).setOnClickListener(this);

        ((TextView) findViewById(R.id.text_layout_bottom_auto)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This listener returns true, so the view keeps getting the move, up and cancel
                // events after the down. Without that, the up event that stops the loop would not
                // arrive here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Checking the flag first keeps a second press from starting a second
                        // stepping thread while one is running.
                        if (!autoRunning) {
                            autoRunning = true;
                            // steps through the brand codes while the button is held
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Loops until an up or cancel event, or a touch released on
                                    // the scroll area, clears the flag.
                                    while (autoRunning) {
                                        try {
                                            // Locks the same monitor as the previous and next
                                            // buttons, so a click cannot change the position
                                            // between setting it and advancing it.
                                            synchronized (IrSetpKnowTvActivity.this) {
                                                keyCode = 8201;
                                                // Applies the position first, then shows and sends
                                                // it, and only after that moves brandPos on to the
                                                // next one.
                                                device.SetBrandPos(brandPos);
                                                handler.sendEmptyMessage(1);
                                                encodeCurrentKey();
                                                // Wraps to the start after the last position, unlike
                                                // the next button, which stops there. With
                                                // brandCount 3 the positions sent are 0, 1, 2, 0 and
                                                // so on.
                                                if (brandPos < brandCount - 1) {
                                                    brandPos++;
                                                } else {
                                                    brandPos = 0;
                                                }
                                            }
                                            // Sleeps outside the lock so clicks can take it
                                            // between steps. Exceptions, including an interrupt,
                                            // are swallowed, and the loop goes on while the flag
                                            // stays set.
                                            Thread.sleep(800);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }).start();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        autoRunning = false;
                        break;
                }
                return true;
            }
        });

        ((TextView) findViewById(R.id.text_layout_bottom_next)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_power)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_1)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_2)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_3)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_mute)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_4)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_5)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_6)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_menu)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_7)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_8)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_9)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_ok)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_select)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_0)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_av)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_vol_add)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_ch_add)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_vol_sub)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_ch_sub)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_up)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_right)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_fragment_step_know_tv_down)).setOnClickListener(this);
    }


    /**
     * device stays null until this runs. onClick, encodeCurrentKey and the auto thread all dereference
     * it, so this must run before any input is handled.
     */
    private void setupDevice() {
        // Starts the session at the first position. The fixed values below are passed to ETDevice
        // as they stand.
        brandPos = 0;
        device = new ETDevice();
        device.SetDeviceType(33554439);
        device.SetDeviceState(50331651);
        device.SetDeviceRes(6);
        device.SetBrandPos(brandPos);
    }


    @Override
    protected void initData() {
        setupDevice();
    }

    @Override
    public void leftIconClick(View view) {
        finish();
    }

    @Override
    public void rightTextClick(View view) {
        showSaveDialog();
    }

    @Override
    public void onClick(View v) {
        // Each key button stores its key code in the shared keyCode field, then encodes it for the
        // current device position. Previous and next change the position and resend key 8201, the
        // same key the volume-up button uses.
        switch (v.getId()) {
            case R.id.text_fragment_step_know_tv_power:
                keyCode = 8203;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_1:
                keyCode = 8207;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_2:
                keyCode = 8209;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_3:
                keyCode = 8211;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_mute:
                keyCode = 8205;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_4:
                keyCode = 8213;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_5:
                keyCode = 8215;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_6:
                keyCode = 8217;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_menu:
                keyCode = 8197;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_7:
                keyCode = 8219;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_8:
                keyCode = 8221;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_9:
                keyCode = 8223;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_ok:
                keyCode = 8233;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_select:
                keyCode = 8225;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_0:
                keyCode = 8227;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_av:
                keyCode = 8229;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_back:
                keyCode = 8231;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_vol_add:
                keyCode = 8201;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_up:
                keyCode = 8235;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_ch_add:
                keyCode = 8195;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_left:
                keyCode = 8237;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_right:
                keyCode = 8239;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_vol_sub:
                keyCode = 8193;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_down:
                keyCode = 8241;
                encodeCurrentKey();
                break;
            case R.id.text_fragment_step_know_tv_ch_sub:
                keyCode = 8199;
                encodeCurrentKey();
                break;
            case R.id.text_layout_bottom_up:
                try {
                    synchronized (this) {
                        // Starts from the device position rather than brandPos, which auto
                        // stepping leaves one ahead.
                        brandPos = device.GetBrandPos();
                        // Stops at 0 instead of wrapping, so pressing previous on the first
                        // position resends that position.
                        if (brandPos > 0) {
                            brandPos--;
                        }
                        device.SetBrandPos(brandPos);
                        keyCode = 8201;
                        encodeCurrentKey();
                        // Message 1 makes handleUiMessage redraw the counter from the new device
                        // position.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.text_layout_bottom_next:
                try {
                    synchronized (this) {
                        brandPos = device.GetBrandPos();
                        // Stops at brandCount - 1. With 12 positions, pressing next on position 11
                        // resends position 11.
                        if (brandPos < brandCount - 1) {
                            brandPos++;
                        }
                        device.SetBrandPos(brandPos);
                        keyCode = 8201;
                        encodeCurrentKey();
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Name list; the values parsed from brandCodes are indexes into it.
     */
    private List<String> brandNames;
    /**
     * One string per code position, each holding a decimal index into brandNames.
     */
    private List<String> brandCodes;
    /**
     * Set by encodeCurrentKey from the current position, then read by encodeKey and by the save
     * action.
     */
    private int codeIndex;
    private String brandKey;
    /**
     * Key to encode, set by the caller just before it calls encodeCurrentKey.
     */
    private int keyCode;

    /**
     * Maps the device position to codeIndex and brandKey, then encodes keyCode with them. For
     * example, at position 2 with brandCodes entry "15", codeIndex becomes 15 and brandKey becomes
     * brandNames.get(15). A non-numeric entry or an index out of range is printed and ends the
     * chain. Fields assigned before the failing step keep their new values, and later ones keep
     * their old values.
     */
    private void encodeCurrentKey() {
        try {
            int pos = device.GetBrandPos();
            codeIndex = Integer.parseInt(brandCodes.get(pos));
            brandKey = brandNames.get(codeIndex);
            byte[] key = encodeKey(keyCode);
            if (key == null) {
                System.out.println("key == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the codeIndex and brandKey left by encodeCurrentKey, so they must be set first. Returns null
     * if the call throws.
     */
    private byte[] encodeKey(int key) {
        byte[] encode = null;
        try {
            encode = b_2.a(codeIndex, brandKey, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog saveDialog;
    /**
     * volatile because the stepping thread reads it while touch handlers on the UI thread set and
     * clear it.
     */
    private volatile boolean autoRunning = false;

    /**
     * Opened by the done action. Cancel only dismisses the dialog; save needs a name that is not
     * blank.
     */
    private void showSaveDialog() {
        saveDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_save, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.edt_tv_name);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancle);
        Button saveButton = (Button) view.findViewById(R.id.btn_save);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims first, so a name made only of spaces counts as empty and the dialog stays
                // open with a toast.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("请输入名称!");
                } else {
                    IrTvData tv = new IrTvData();
                    tv.setName(name);
                    // Re-encodes for the current device position, so the saved codeIndex belongs
                    // to the position saved with it.
                    encodeCurrentKey();
                    tv.setCodeIndex(codeIndex);
                    tv.setIndex(device.GetBrandPos());
                    DbUtil.saveEntity(tv);
                    saveDialog.dismiss();
                    // Closes this screen after saving; the dialog is dismissed first.
                    finish();
                }
            }
        });
        saveDialog.setView(view);
        saveDialog.show();
    }


}
