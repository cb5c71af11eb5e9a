/*
 * Drives an infrared TV remote screen in which each button maps to a fixed key code. That code,
 * the TV's code index and the brand code are passed to b_2.a, whose byte array result is checked
 * for null. The TV record and the device info arrive as intent extras, while the brand lists come
 * from static fields of IrTvBrandActivity, so that screen must have filled them first. setUpDevice
 * creates an ETDevice holding the brand position, and encodePressedKey reads that position back to
 * find the codes. The text_layout_bottom_up and text_layout_bottom_next branches step the position
 * by one and run the encoding again.
 */
package com.obbetia.zhikong.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.eltezo.a.a.b_2;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.bean.ETDevice;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.base.ActivityInitParams;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.db.table.IrTvData;

import java.util.List;

@ActivityInitParams(layoutId = R.layout.activity_control_tv, hasDrawer = false, hasToolbar = true, titleRes = R.string.lab_smart, leftIconRes = R.drawable.selector_back)
public class ControlTvActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TV record from the intent. It supplies the toolbar title, the starting brand position and
     * the starting code index.
     */
    private IrTvData tvData;

    @Override
    protected void handleUiMessage(Message message) {

    }

    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        tvData = (IrTvData) getIntent().getSerializableExtra("tv");
        // The deviceInfo extra must be present, because toString is called on it at once.
        System.out.println("mDeviceInfo = " + deviceInfo.toString());
        // Only references to the static lists are taken, so later changes to those lists are seen
        // here. brandCount, however, is fixed at this moment.
        brandCodes = IrTvBrandActivity.cmdData;
        brandIndexes = IrTvBrandActivity.brandList;
        brandCount = brandIndexes.size();
        // The extras and lists are set before super.onCreate, so they are ready if the base class
        // runs initData during creation.
        super.onCreate(savedInstanceState);
    }

    /**
     * Code strings, looked up by the index parsed from brandIndexes.
     */
    private List<String> brandCodes;
    /**
     * Numeric strings, one per brand position, each naming an index into brandCodes.
     */
    private List<String> brandIndexes;
    /**
     * Upper bound for the next-brand step: the position never passes brandCount - 1.
     */
    protected int brandCount;
    /**
     * Current brand position, which is kept in step with the device through SetBrandPos.
     */
    private int brandPos;
    private String brandCode;
    private int codeIndex;
    private ETDevice device;
    /**
     * Code of the last pressed key. onClick sets it just before encodePressedKey passes it on.
     */
    private int keyCode;

    @Override
    protected void initViews() {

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

    @Override
    protected void initData() {


        // setUpDevice must run first: it creates device, which every button click uses.
        setUpDevice();
        // Title comes from the TV record, so tvData must be present.
        toolbar.setTitleText(tvData.getName());
    }



    private void setUpDevice() {
        // The starting position and code index come from the TV record, and codeIndex is replaced
        // on the first press.
        brandPos = tvData.getIndex();
        codeIndex = tvData.getCodeIndex();
        device = new ETDevice();
        // The type, state and resource values are fixed constants passed through unchanged.
        device.SetDeviceType(33554439);
        device.SetDeviceState(50331651);
        device.SetDeviceRes(6);
        // encodePressedKey reads the position back through GetBrandPos, so this call decides which
        // brand every key uses.
        device.SetBrandPos(brandPos);
    }

    /**
     * Key codes are opaque values handed to the encoder. Every button branch only sets keyCode and
     * calls encodePressedKey.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_fragment_step_know_tv_power:
                keyCode = 8203;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_1:
                keyCode = 8207;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_2:
                keyCode = 8209;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_3:
                keyCode = 8211;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_mute:
                keyCode = 8205;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_4:
                keyCode = 8213;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_5:
                keyCode = 8215;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_6:
                keyCode = 8217;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_menu:
                keyCode = 8197;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_7:
                keyCode = 8219;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_8:
                keyCode = 8221;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_9:
                keyCode = 8223;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_ok:
                keyCode = 8233;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_select:
                keyCode = 8225;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_0:
                keyCode = 8227;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_av:
                keyCode = 8229;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_back:
                keyCode = 8231;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_vol_add:
                keyCode = 8201;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_up:
                keyCode = 8235;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_ch_add:
                keyCode = 8195;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_left:
                keyCode = 8237;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_right:
                keyCode = 8239;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_vol_sub:
                keyCode = 8193;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_down:
                keyCode = 8241;
                encodePressedKey();
                break;
            case R.id.text_fragment_step_know_tv_ch_sub:
                keyCode = 8199;
                encodePressedKey();
                break;

            case R.id.text_layout_bottom_up:
                try {
                    // Steps back one brand but never below 0, so at position 0 the same brand is
                    // used again.
                    if (brandPos > 0) {
                        brandPos = brandPos - 1;
                    }
                    device.SetBrandPos(brandPos);
                    // The key code is the same one the volume-up button uses, sent right after the
                    // brand change.
                    keyCode = 8201;
                    encodePressedKey();
                    // Posts message 1 to the handler inherited from BaseActivity after the key is
                    // handled.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.text_layout_bottom_next:
                try {
                    // Steps forward but stops at brandCount - 1, e.g. with 5 brands position 4
                    // stays 4.
                    if (brandPos < brandCount - 1) {
                        brandPos = brandPos + 1;
                    }
                    device.SetBrandPos(brandPos);
                    keyCode = 8201;
                    encodePressedKey();
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * brandIndexes holds numbers as strings. Each parses to an index into brandCodes, and
     * codeIndex is overwritten with it. Out-of-range positions or non-numeric entries throw, and
     * the stack trace is printed, so the press sends nothing.
     */
    private void encodePressedKey() {
        try {
            // The position comes from the device rather than brandPos, so it reflects whatever
            // SetBrandPos last stored.
            int pos = device.GetBrandPos();
            codeIndex = Integer.parseInt(brandIndexes.get(pos));
            // codeIndex and brandCode are fields that encodeKey reads, so both must be set before
            // it runs.
            brandCode = brandCodes.get(codeIndex);
            byte[] key = encodeKey(keyCode);
            // A null result, whether returned by b_2.a or caused by an exception inside encodeKey,
            // is only printed.
            if (key == null) {
                System.out.println("key == null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] encodeKey(int code2) {
        // Starts as null, so an exception from the call leaves null as the result instead of
        // propagating.
        byte[] key = null;
        try {
            // Reads codeIndex and brandCode from the fields that encodePressedKey has just set.
            key = b_2.a(codeIndex, brandCode, code2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public void leftIconClick(View v) {
        // The left icon closes the screen with no result.
        finish();
    }
}
