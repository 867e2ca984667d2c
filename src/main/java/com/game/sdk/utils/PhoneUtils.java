package com.game.sdk.utils;

public class PhoneUtils {
    // A mainland China mobile number: 11 digits starting with 13-19.
    public static boolean isMobile(String number) {
        // matches needs the whole string, so spaces or a +86 prefix fail. For example, 13800000002
        // passes and 2380000001 does not.
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
