/*
 * Wraps an EditText with a leading text label, a clear button and a password toggle, all set from
 * input_view XML attributes. The constructor inflates the layout, reads the attributes into
 * fields, then applies them in initListeners, so readAttr must come before it. Focus switches the
 * label between two colours and shows or hides the clear button. With inputType "pass" the toggle
 * is shown and an AlphanumericWatcher removes every character other than ASCII letters and digits
 * as the user types.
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
import android.widget.TextView;

import com.obbetia.zhikong.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputViewWithText extends LinearLayout {
    private TextView showTxt;
    private ImageView deleteImgView;
    private ImageView hidePassImgView;
    private EditText showEdit;

    /**
     * Like the other resource ids, this stays 0 when its attribute is absent.
     */
    private int deleteButtonResource;//删除按钮资源
    private int hidePassWordImgSource;
    private int showPassWordImageSource;
    private int normalTextColor;
    /**
     * A colour value read with getColor at index 7.
     */
    private int focusTextColor;
    private String hintString = "";
    private String edtinputtype = "";
    private String txtShowString="";
    /**
     * Label visibility from index 3; when false the label is GONE and takes no space.
     */
    private boolean isShow = true;
    /**
     * False while the password is masked; each toggle tap flips it together with the input type
     * and the icon.
     */
    private boolean isHide = false;
    private Context context;

    public InputViewWithText(Context context) {
        this(context, null);
    }

    public InputViewWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run first so the child views exist, and readAttr must run before
     * initListeners, which applies the fields readAttr fills.
     */
    public InputViewWithText(Context context, AttributeSet attrs, int defStyle) {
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
        // Only attributes that have a value are visited. If index 6 is absent, normalTextColor
        // stays 0, which as a colour is fully transparent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.input_view);
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            // The cases are not in index order, but the switch matches by value, so their order
            // does not matter; indices not listed are ignored.
            int attr = typedArray.getIndex(i);
            // 下标对应 R.styleable.input_view 中的属性位置
            switch (attr) {
                case 2:
                    hintString = typedArray.getString(attr);
                    break;
                case 3:
                    isShow = typedArray.getBoolean(attr, true);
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
                case 5:
                    txtShowString = typedArray.getString(attr);
                    break;
                case 7:
                    focusTextColor = typedArray.getColor(attr,getResources().getColor(R.color.text_normal));
                    break;
                case 6:
                    normalTextColor = typedArray.getColor(attr,getResources().getColor(R.color.text_normal));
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
        // Passing this as root attaches the layout's views as children of this LinearLayout.
        View view = View.inflate(context, R.layout.common_item_input_with_text, this);
        showTxt = (TextView) view.findViewById(R.id.txt_title);
        deleteImgView = (ImageView) view.findViewById(R.id.img_delete);
        hidePassImgView = (ImageView) view.findViewById(R.id.img_pwd);
        showEdit = (EditText) view.findViewById(R.id.edt_input);

    }

    /**
     * 设置监听器事件
     */
    private void initListeners() {
        showEdit.setHint(hintString);
        showTxt.setText(txtShowString);
        // A hidden label is GONE, yet its colour is still updated on focus changes.
        if (!isShow) {
            showTxt.setVisibility(GONE);
        }
        showEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // focusTextColor also stays 0 when index 7 is absent, so the label becomes
                // transparent on focus in that case.
                showTxt.setTextColor(hasFocus ?focusTextColor:normalTextColor );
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
        // Sets the label to the unfocused colour and hides the clear button before any focus
        // change.
        showTxt.setTextColor( normalTextColor);
        deleteImgView.setImageResource(deleteButtonResource);
        deleteImgView.setVisibility(INVISIBLE);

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

        //设置密码监听
        hidePassImgView.setImageResource(showPassWordImageSource);
        // isHide starts false, so the first tap reveals the text. The toggle is made visible only
        // for "pass"; otherwise its visibility is whatever the layout declares.
        hidePassImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isHide) {
                    hidePassImgView.setImageResource(showPassWordImageSource);
                    // setInputType replaces the whole type, so after a tap the field is a
                    // text-class password field whatever the XML inputType was.
                    showEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isHide = false;
                } else {
                    showEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    hidePassImgView.setImageResource(hidePassWordImgSource);
                    isHide = true;
                }
            }
        });

    }

    /**
     * 获取输入信息
     */
    public String getInputText() {
        // The text is trimmed, so " abc " returns "abc".
        return showEdit.getText().toString().trim();
    }

    /**
     * 设置输入信息
     */
    public void setInputText(String mInputText) {
        showEdit.setText(mInputText);
    }

    /**
     * Adds rather than replaces, so each call stacks another watcher on the field.
     */
    public void setTextChangeListener(TextWatcher textChangeListener) {
        showEdit.addTextChangedListener(textChangeListener);
    }

    /**
     * Reads the whole field on each change and writes back only when filtering removed something,
     * so the re-entrant call from setText stops after one pass. The cursor moves to the end:
     * pasting "x_y 2" yields "xy2" with the cursor at 3.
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
        // letters; for example "Pa ss!7" becomes "Pass7". The pattern is compiled again on each
        // call.
        String regExStr = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regExStr);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

}
