package com.obbetia.zhikong.util;

import android.text.TextUtils;

public class PhoneValidator {
  public static boolean isValidPhone(String phone) {
    if (TextUtils.isEmpty(phone)) {
      return false;
    }
    return phone.matches("[1][3578]\\d{9}");
  }
}
