/*
 * Lets the user pick a scanned Wi-Fi network and type its password, then packs the SSID, the
 * password and a security code into a CameraWifiBean. That bean is passed to one of two setup
 * screens, chosen by the "type" extra. initData creates the WifiHelper, wires the network row, the
 * password eye and the help link, and takes a first scan. Each tap on the network row rescans and
 * opens a bottom list whose item click stores selectedResult and shows its SSID. next checks first
 * the selection and then the password before it starts the chosen screen.
 */
package com.obbetia.zhikong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.adapter.WifiPopupAdapter;
import com.obbetia.zhikong.base.ActivityConfig;
import com.obbetia.zhikong.base.BaseActivity;
import com.obbetia.zhikong.bean.CameraWifiBean;
import com.obbetia.zhikong.callback.ItemClickListener;
import com.obbetia.zhikong.util.ToastUtils;
import com.obbetia.zhikong.util.WifiHelper;
import com.obbetia.zhikong.widget.BottomListDialog;

import java.util.ArrayList;

@ActivityConfig(showRightIcon = false, showBack = true, title = R.string.device_camera_add_select_net, backIcon = R.drawable.selector_back, layout = R.layout.activity_camera_wifi_select)
public class CameraWiFiSelectActivity extends BaseActivity {

    private TextView wifiNameText;

    private EditText pwdEdit;

    private ImageView pwdToggleIcon;

    private RelativeLayout netSelectLayout;

    private LinearLayout helpLayout;

    private ArrayList<ScanResult> scanResults;

    private WifiHelper wifiScanner;

    /**
     * Set only by a picker item click; next reads its SSID and capabilities.
     */
    private ScanResult selectedResult;

    private BottomListDialog pickerDialog;

    private WifiPopupAdapter pickerAdapter;

    private AlertDialog helpDialog;


    /**
     * true while pwdEdit masks its text; the eye click flips it together with the input type and
     * the icon.
     */
    private boolean pwdHidden = true;

    /**
     * 1 sends next to CameraAddSmartReadyActivity and 2 sends it to CameraAddCoreReadyActivity;
     * the value is 1 when the launching intent has no "type" extra.
     */
    private int netType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        netType = this.getIntent().getIntExtra("type",1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        wifiNameText = (TextView) findViewById(R.id.txt_wifi);
        pwdEdit = (EditText) findViewById(R.id.edt_wifi_pwd);
        pwdToggleIcon = (ImageView) findViewById(R.id.img_ped_show_or_hide);
        netSelectLayout = (RelativeLayout) findViewById(R.id.rl1);
        helpLayout = (LinearLayout) findViewById(R.id.ll_why);

    }

    @Override
    protected void initData() {
        // The scanner must exist before loadScanResults runs a few lines below and before any
        // picker tap rescans.
        wifiScanner = new WifiHelper(this);
        setupRefreshClick();
        setupPwdToggle();
        loadScanResults();
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    private void setupRefreshClick() {
        netSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rescans on every tap, so the picker gets the list from this moment rather than
                // from the first scan in initData.
                loadScanResults();
                showWifiPicker();
            }
        });
    }


    private void setupPwdToggle() {
        pwdToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdHidden) {
                    // Input type, flag and icon change together so the next tap reverses all
                    // three.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdHidden = false;
                    pwdToggleIcon.setImageResource(R.drawable.icon_pwd_show);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdHidden = true;
                    pwdToggleIcon.setImageResource(R.drawable.icon_pwd_hide);
                }
            }
        });
    }

    private void loadScanResults() {
        // Each call replaces the whole list with the scanner's latest result.
        scanResults = wifiScanner.scanDevices(false);
    }



    public void showWifiPicker() {
        // The adapter and dialog are built on the first open only and reused on later opens.
        if (null == pickerDialog) {
            pickerAdapter = new WifiPopupAdapter(context, R.layout.adapter_popup_select_wifi, null);
            pickerDialog = new BottomListDialog(this, R.style.MYdialog, pickerAdapter);
        }
        // The listener is set again on every open; a click dismisses the list, remembers the
        // ScanResult for next and shows its SSID.
        pickerAdapter.setItemClickListener(new ItemClickListener<ScanResult>() {
            @Override
            public void onItemClick(View view, int position, ScanResult bean) {
                if (null != pickerDialog) {
                    pickerDialog.dismiss();
                }
                selectedResult = bean;
                wifiNameText.setText(bean.SSID);
            }
        });
        // No title is passed, and the cancel button only dismisses the dialog.
        pickerDialog.showBottomList(null, getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });
        // The adapter gets the scanResults from the most recent scan, including the rescan made
        // just before this call.
        pickerAdapter.setData(scanResults);
    }

    @Override
    public void leftIconClick(View view) {
        this.finish();
    }


    /**
     * Validation order: with no network picked it shows the select-Wi-Fi toast; with an empty
     * password it shows the password toast. A network is used only when a password is entered.
     */
    public void next(View view) {
        if (null == this.selectedResult) {
            ToastUtils.showToast(getString(R.string.device_select_wifi));
        } else {
            String wifiPwd = this.pwdEdit.getText().toString();
            if (TextUtils.isEmpty(wifiPwd)) {
                ToastUtils.showToast(getString(R.string.info_pass_null));
            } else {
                CameraWifiBean wifiBean = new CameraWifiBean();
                wifiBean.setPassword(wifiPwd);
                wifiBean.setSsid(this.selectedResult.SSID);
                // WifiHelper turns the scan result's capabilities string into a code, which is
                // parsed as a byte for the bean.
                wifiBean.setPwdType(Byte.parseByte(wifiScanner.getSecurityCode(this.selectedResult.capabilities)));
                Intent intent = null;
                if(this.netType == 1){
                    intent = new Intent(this, CameraAddSmartReadyActivity.class);
                }else if(this.netType == 2){
                    intent = new Intent(this, CameraAddCoreReadyActivity.class);
                }
                intent.putExtra("wifiBean", wifiBean);
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onBackKey() {
        this.finish();
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    private void showHelpDialog(){
        // A new dialog is built on each call; its close icon dismisses it.
        helpDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_v2_5g_net, null);
        ImageView close = (ImageView) view.findViewById(R.id.img_diss);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });
        WindowManager.LayoutParams layoutParams = helpDialog.getWindow().getAttributes();
        // MATCH_PARENT on both sides with a fully transparent background lets the inflated layout
        // fill the window with nothing drawn behind it.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        helpDialog.getWindow().setAttributes(layoutParams);
        helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));
        helpDialog.setView(view);
        helpDialog.show();
    }

}
