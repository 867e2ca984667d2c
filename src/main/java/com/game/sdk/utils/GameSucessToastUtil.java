package com.game.sdk.utils;

import android.app.Activity;
import android.widget.Toast;

public class GameSucessToastUtil {
    // The welcome toast after a login; type 1 shows the long toast, anything else the short one.
    public static void ToastShow(Activity activity, String name, int duration, int type) {
        // A null name shows as "null" in the toast. Only type decides the length.
        Toast.makeText(activity, name + ", 欢迎回来", type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
