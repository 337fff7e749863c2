package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource name or from ready text, at the default place or at a given
 * Gravity.
 */
public class ToastUtil {

    public static void toastByResName(Context context, String resName) {
        toastByData(context, ResourceUtils.getString(context, resName));
    }

    public static void toastByResName(Context context, String resName, int gravity) {
        toastByData(context, ResourceUtils.getString(context, resName), gravity);
    }

    public static void toastByData(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastByData(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
