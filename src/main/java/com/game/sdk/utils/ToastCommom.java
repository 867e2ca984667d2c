package com.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastCommom {
    // type 1 shows the long toast, anything else the short one.
    public static void ToastShow(Context context, String msg, int duration, int type) {
        // A toast has to be shown from a thread with a Looper, normally the main thread.
        Toast.makeText(context, msg, type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
