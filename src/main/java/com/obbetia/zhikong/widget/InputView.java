/*
 * Wraps an EditText with a left icon, a clear button, a password-visibility toggle and an optional
 * bottom line, all set from input_view XML attributes. The constructor inflates the layout, reads
 * the attributes into fields, then applies them in initListeners, so that order is required. Focus
 * swaps the icon and shows or hides the clear button, and the toggle switches between masked and
 * visible password input. With inputType "pass" the toggle is shown and an AlphanumericWatcher
 * strips every character other than ASCII letters and digits as the user types.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.zhikong.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入组建
 */
public class InputView extends LinearLayout {
    private ImageView showImgView;
    private ImageView deleteImgView;
    private ImageView hidePassImgView;
    private EditText showEdit;
    private View showLineView;

    /**
     * Resource ids stay 0 when their attribute is absent, because readAttr visits only attributes
     * that have a value.
     */
    private int deleteButtonResource;//删除按钮资源
    private int hidePassWordImgSource;
    private int showPassWordImageSource;
    private int showPicResource;
    private int hidePicResource;
    /**
     * Overwritten by getString when the attribute is set.
     */
    private String hintString = "";
    /**
     * Only "text", "phone" and "pass" change the input type; any other value is ignored.
     */
    private String edtinputtype = "";
    private boolean showLine = true;
    /**
     * False while the password is masked; each toggle tap flips it together with the input type
     * and the icon.
     */
    private boolean isHide = false;
    private Context context;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews runs first so the child views exist, and readAttr must run before initListeners,
     * which applies the fields readAttr fills.
     */
    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        readAttr(attrs);
        initListeners();
    }

    /**
     * 读取自定义View属性信息
     */
    private void readAttr(AttributeSet attrs) {
        // The switch matches literal positions in the styleable array, so reordering the
        // input_view attributes changes which field each value lands in; indices not listed are
        // ignored.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.input_view);
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            int attr = typedArray.getIndex(i);
            // 下标对应 R.styleable.input_view 中的属性位置
            switch (attr) {
                case 0:
                    showPicResource = typedArray.getResourceId(attr, R.drawable.test);
                    break;
                case 1:
                    hidePicResource = typedArray.getResourceId(attr, R.drawable.test);
                    break;
                case 2:
                    hintString = typedArray.getString(attr);
                    break;
                case 4:
                    showLine = typedArray.getBoolean(attr, true);
                    break;
                case 8:
                    deleteButtonResource = typedArray.getResourceId(attr, R.drawable.test);
                    break;
                case 10:
                    edtinputtype = typedArray.getString(attr);
                    break;
                case 13:
                    hidePassWordImgSource = typedArray.getResourceId(attr, R.drawable.test);
                    break;
                case 14:
                    showPassWordImageSource = typedArray.getResourceId(attr, R.drawable.test);
                    break;
            }
        }
        // Nothing reads typedArray after it is recycled; the fields already hold the values.
        typedArray.recycle();
    }

    /**
     * 设置View
     */
    private void initViews() {
        View view = View.inflate(context, R.layout.common_item_input, this);
        showImgView = (ImageView) view.findViewById(R.id.img_icon);
        deleteImgView = (ImageView) view.findViewById(R.id.img_delete);
        hidePassImgView = (ImageView) view.findViewById(R.id.img_pwd);
        showEdit = (EditText) view.findViewById(R.id.edt_input);
        showLineView = (View) view.findViewById(R.id.bottom_line);

    }

    /**
     * 设置监听器事件
     */
    private void initListeners() {
        // hintString comes from readAttr, which is why this runs after it.
        showEdit.setHint(hintString);
        if (!showLine) {
            showLineView.setVisibility(GONE);
        }
        // On focus the icon switches to the focused drawable and the clear button appears; on blur
        // both revert.
        showEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                showImgView.setImageResource(hasFocus ? showPicResource : hidePicResource);
                //弹出与收起按钮
                deleteImgView.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            }
        });

        // All three callbacks are empty, so this watcher has no effect on the text.
        showEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //设置按钮监听
        deleteImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires any attached watchers, including
                // AlphanumericWatcher.
                showEdit.setText("");
            }
        });
        // Sets the state before any focus change: the unfocused icon is shown and the clear button
        // is hidden.
        showImgView.setImageResource(hidePicResource);
        deleteImgView.setImageResource(deleteButtonResource);
        deleteImgView.setVisibility(INVISIBLE);

        //设置密码监听
        hidePassImgView.setImageResource(showPassWordImageSource);
        // isHide starts false, so the first tap reveals the text and shows the hide icon. The
        // toggle is made visible only for "pass"; otherwise its visibility is whatever the layout
        // declares.
        hidePassImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isHide) {
                    hidePassImgView.setImageResource(showPassWordImageSource);
                    // setInputType replaces the whole type, so after a tap the field is a
                    // text-class password field regardless of the XML inputType.
                    showEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isHide = false;
                } else {
                    showEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    hidePassImgView.setImageResource(hidePassWordImgSource);
                    isHide = true;
                }
            }
        });
        //设置输入格式
        if (!TextUtils.isEmpty(edtinputtype)) {
            System.out.println("InputType.TYPE_TEXT_VARIATION_PASSWORD");
            if (edtinputtype.equals("text")) {
                showEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (edtinputtype.equals("phone")) {
                showEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (edtinputtype.equals("pass")) {
                // For "pass", input is masked, the toggle is shown, and the alphanumeric filter is
                // added next to the empty watcher.
                showEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                hidePassImgView.setVisibility(VISIBLE);
                setTextChangeListener(new AlphanumericWatcher());
            }
        }

    }

    /**
     * 获取输入信息
     */
    public String getInputText() {
        // The text is trimmed, so " 1234 " returns "1234".
        return showEdit.getText().toString().trim();
    }

    /**
     * 设置输入信息
     */
    public void setInputText(String mInputText) {
        showEdit.setText(mInputText);
    }

    public void setHintText(String hint) {
        showEdit.setHint(hint);
    }

    /**
     * Replaces the type set from XML or by the toggle; a later toggle tap sets its own type again.
     */
    public void setInputType(int type) {
        showEdit.setInputType(type);
    }

    /**
     * 设置输入框的使能
     */
    public void setEnable(boolean Available) {
        showEdit.setEnabled(Available);
    }

    /**
     * Adds rather than replaces, so each call stacks another watcher on the field.
     */
    public void setTextChangeListener(TextWatcher textChangeListener) {
        showEdit.addTextChangedListener(textChangeListener);
    }

    /**
     * Reads the whole field on each change, not just the changed range, and writes back only when
     * filtering removed something. The setText re-enters onTextChanged, but the filtered text then
     * equals itself, so it stops after one pass. The cursor moves to the end: pasting "a-b 1"
     * yields "ab1" with the cursor at 3.
     */
    public class AlphanumericWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String editable = showEdit.getText().toString();
            String str = filterAlphanumeric(editable.toString());
            if (!editable.equals(str)) {
                showEdit.setText(str);
                //设置新的光标所在位置
                showEdit.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    /**
     * 过滤所有字符串,只留下数字和英文字母,返回过滤后的字符串
     */
    public static String filterAlphanumeric(String s) {
        // Removes every character outside ASCII letters and digits, including spaces and non-Latin
        // letters; for example "Ab 9!" becomes "Ab9". The pattern is compiled again on each call.
        String regExStr = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regExStr);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

}
