/*
 * Pairs a text field with a button that requests a verification code for the phone number set
 * through setPhoneNumber. A tap, when idle and online, validates the number and calls
 * AccountApi.sendCaptcha with codeType. On response code "1" it records the returned registration
 * flag and starts a 60-second countdown, driven by a Handler that calls tickCountdown once per
 * second. isCountDown is set when the request starts and cleared on failure or when the countdown
 * ends, so it blocks repeated requests during both the request and the countdown.
 */
package com.obbetia.zhikong.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.zhikong.R;
import com.obbetia.zhikong.api.AccountApi;
import com.obbetia.zhikong.bean.CommonResponse;
import com.obbetia.zhikong.callback.ResultCallback;
import com.obbetia.zhikong.util.LogUtil;
import com.obbetia.zhikong.util.NetworkUtil;
import com.obbetia.zhikong.util.PhoneValidator;
import com.obbetia.zhikong.util.ToastUtils;

/**
 * 带有验证码的输入框
 */
public class InputViewWithCode extends LinearLayout  {
    private ImageView showImgView;
    private EditText showEdit;
    private TextView txtCheck;
    private boolean isCountDown =false ;
    /**
     * Seconds left. tickCountdown decrements before displaying, so the first label shown is 59,
     * and it resets to 60 when it reaches 0.
     */
    private int num = 60;
    private int picResource = -1;
    private int focusPicResource;
    private int hidePicResource;
    private String hintString ="";
    /**
     * Field initialisers run after super(), so getResources is usable here; this label is restored
     * whenever a countdown ends.
     */
    private String codeString = getResources().getString(R.string.lab_input_get_check);
    private String phone;
    /**
     * 获取验证码时服务器告知该手机号是否已注册
     */
    private boolean registState;
    private Context context;
    private MessageDialog toast;

    /**
     * code类型
     */
    private int codeType = 1;

    public InputViewWithCode(Context context){
        this(context, null);
    }
    public InputViewWithCode(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * initViews must run before initListeners, and readAttr must run in between, because
     * initListeners applies the hint and icons that readAttr reads.
     */
    public InputViewWithCode(Context context,AttributeSet attrs , int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        readAttr(attrs);
        initListeners();
    }
    private void readAttr(AttributeSet attrs) {
            // Uses the same styleable as InputView but reads only indices 0, 1, 2, 9 and 12;
            // codeType stays 1 when index 12 is absent.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.input_view);
            int attrCount = typedArray.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                int attr = typedArray.getIndex(i);
                // 下标对应 R.styleable.input_view 中的属性位置
                switch (attr) {
                    case 0:
                        focusPicResource = typedArray.getResourceId(attr, R.drawable.test);
                        break;
                    case 1:
                        hidePicResource = typedArray.getResourceId(attr, R.drawable.test);
                        break;
                    case 2:
                        hintString = typedArray.getString(attr);
                        break;
                    case 9:
                        picResource = typedArray.getResourceId(attr,R.drawable.test);
                        break;
                    case 12:
                        codeType = typedArray.getInt(attr,1);
                        break;
                }
            }
            typedArray.recycle();
        }


    private void initViews() {
        View view = View.inflate(context, R.layout.common_item_input_with_code, this);
        showImgView = (ImageView) view.findViewById(R.id.img_icon);
        showEdit = (EditText) view.findViewById(R.id.edt_input);
        txtCheck = (TextView) view.findViewById(R.id.txt_check);
    }

    private void initListeners() {
        toast = new MessageDialog(context);
        txtCheck.setText(codeString);
        showEdit.setHint(hintString);
        // hidePicResource is 0 when index 1 was not set.
        showImgView.setImageResource(hidePicResource);
        txtCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a code request is pending or counting down, or without a
                // network. requestCode checks isCountDown again.
                if (!isCountDown) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        //发送验证码请求
                        requestCode(phone);
                    }
                }
            }
        });
        showEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                showImgView.setImageResource(hasFocus ? focusPicResource : hidePicResource);
            }
        });

    }

    public String getInputText() {
        return showEdit.getText().toString().trim();
    }

    /**
     * 设置输入信息
     */
    public void setInputText(String mInputText) {
        showEdit.setText(mInputText);
    }

    /**
     * Must be set before the button is tapped; requestCode reads this field at tap time, and a
     * null or empty value shows the user-null toast.
     */
    public void setPhoneNumber(String number){
        this.phone = number ;
    }
    /**
     * Each call is one step: it marks the countdown active, disables the button, decrements num
     * and shows it padded with spaces. While num is above 0 it schedules the next call in 1000 ms.
     * At 0 it restores the label, colours, background and clickability and clears isCountDown.
     * Starting from 60 this takes 60 calls, the last about 59 s after the first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void tickCountdown(){
        isCountDown = true ;
        txtCheck.setClickable(false);
        num-- ;

        txtCheck.setText("  " + num + " s  ");
        txtCheck.setTextColor(getResources().getColor(R.color.black_55));
        // setBackground needs API 16, which the TargetApi annotation declares.
        txtCheck.setBackground(getResources().getDrawable(R.drawable.btn_code_rq_pre));
        if(num > 0){
            countdownHandler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
        }else{
            num = 60;
            txtCheck.setText(codeString);
            txtCheck.setTextColor(getResources().getColor(R.color.code_nor));
            txtCheck.setBackground(getResources().getDrawable(R.drawable.btn_code_rq_nor));
            txtCheck.setClickable(true);
            isCountDown =false;
        }
    }


    /**
     * The only message code this view's handler acts on; any other code falls to default and is
     * ignored.
     */
    private static final int COUNT_DOWN = 0x0b;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, which lets
     * tickCountdown update the views from handleMessage.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //计时
                case COUNT_DOWN:
                    tickCountdown();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * isCountDown is checked again here and set before the request, so a second tap while the
     * request is pending is ignored. Empty or invalid numbers return with a toast and leave
     * isCountDown false.
     */
    private void requestCode(String phone){
        if(isCountDown) return ;
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(getContext().getString(R.string.info_user_null));
            return;
        }else if( !PhoneValidator.isValidPhone(phone)){
            ToastUtils.showToast(getContext().getString(R.string.info_phone_error));
            return;
        }

            isCountDown = true;
            AccountApi.sendCaptcha(phone, codeType, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse((CommonResponse)data);
                }

                @Override
                public void onStart() {
                    toast.showMessage(toast.loadingText);
                    LogUtil.logDebug("InputViewWithCode" , "onStart loginHandler.requestGetCheck");
                }

                public void handleResponse(CommonResponse response) {
                    LogUtil.logDebug("InputViewWithCode" , "onSuccess =" + response);
                    // Only code "1" counts as success. registState becomes true only when data
                    // equals Boolean.TRUE, and null or any other value gives false. The countdown
                    // is started through the handler rather than by calling tickCountdown
                    // directly.
                    if(response.getCode().equals("1")){
                        registState = Boolean.TRUE.equals(response.getData());
                        countdownHandler.sendEmptyMessage(COUNT_DOWN);
                        toast.showMessage(toast.loadSuccessText).dismissDelayed(1000l);
                    }else{
                        // Clearing the flag lets the user retry at once, since no countdown was
                        // started.
                        isCountDown = false;
                        toast.showMessage(response.getMsg()).dismissDelayed(1000l);
                    }
                }
                @Override
                public void onFail(String response) {
                    LogUtil.logDebug("InputViewWithCode" , "onFail = " +response);
                    // As on a rejected response, failure clears the flag so the button works again
                    // immediately.
                    isCountDown = false;
                    toast.showMessage( response).dismissDelayed(1000l);
                }
            });

    }


    /**
     * Holds the result of the last successful request; it is false before any.
     */
    public boolean getRegistState() {
        return registState;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }
}
