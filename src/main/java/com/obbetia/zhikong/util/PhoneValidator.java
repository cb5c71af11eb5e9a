/*
 * Checks user input: a phone number must be eleven digits, starting with 1 and then 3 to 9; an
 * email must match Android's address pattern; empty or null input fails both checks.
 */
package com.obbetia.zhikong.util;

import android.text.TextUtils;
import android.util.Patterns;

public class PhoneValidator {
  public static boolean isValidPhone(String phone) {
    if (TextUtils.isEmpty(phone)) {
      return false;
    }
    return phone.matches("[1][3-9]\\d{9}");
  }

  public static boolean isValidEmail(String email) {
    return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }
}
