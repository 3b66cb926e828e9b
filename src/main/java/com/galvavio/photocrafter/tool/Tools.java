/*
 * Stateless static helpers for arrays and random numbers, raw-resource text, screen units, alert
 * dialogs and string checks. Only arrayRandom depends on other members: it draws values from
 * getRandom and rejects repeats with arrContains.
 */
package com.galvavio.photocrafter.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tools {

    //返回数组arrays中是否有值 n
    public static boolean arrContains(int[] arrays, int n) {
        // Null and empty arrays both give false.
        if (arrays == null || arrays.length == 0) {
            return false;
        }
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] == n) {
                return true;
            }
        }
        return false;
    }

    // 随机生成一个范围在min-max之间的长度为count的无重复的数组
    public static int[] arrayRandom(int min, int max, int count) {
        // Returns an empty array when count is not positive or exceeds max - min. getRandom can
        // also return max itself, so the range holds max - min + 1 values.
        if (count <= 0) {
            return new int[]{};
        }
        if (count > (max - min)) {
            return new int[]{};
        }
        int[] arr = new int[count];
        // i advances only when num is new, so the loop keeps drawing until it has count distinct
        // values.
        for (int i = 0; i < arr.length; ) {
            int num = getRandom(min, max);
            if (!(arrContains(arr, num))) {
                arr[i] = num;
                i++;
            }
        }
        return arr;
    }

    //返回一个在min到max之间的随机数
    public static int getRandom(int min, int max) {
        // Rounding makes both ends reachable, but at half the weight of inner values. For 1..3, 1
        // comes only from the scaled range [0,0.5) and 3 from [1.5,2), each half the width of the
        // span that yields 2.
        return (int) Math.round(Math.random() * (max - min) + min);
    }

    //把数组转成字符串
    public static String arr2Str(int[] arr) {
        // Example: {4, 7} gives "4,7", and an array with no elements gives no text.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * 从 raw 资源读取对应文件转String输出
     */
    public static String readJsonDataFromFile(Context mContext, int sourceid) throws IOException {
        StringBuilder builder;
        InputStream is = null;
        builder = new StringBuilder();
        try {
            String jsonLine;
            is = mContext.getResources().openRawResource(sourceid);
            // Decodes the text as UTF-8 and appends lines with no separator, so line breaks in the
            // resource are dropped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((jsonLine = reader.readLine()) != null) {
                builder.append(jsonLine);
            }
        } finally {
            // Closing in finally releases the raw stream even when reading throws.
            if (is != null) {
                is.close();
            }
        }
        return new String(builder);
    }

    public static int dip2px(Context mContext, float dipValue) {
        // The int cast truncates, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, mContext.getResources().getDisplayMetrics());
    }

    public static void showDialog(Context mContext, boolean cancelable, int titleId, int messageId, int positiveButtonId, int negativeButtonId, DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        if (mContext == null) {
            return;
        }
        // The context must be an Activity; any other kind fails this cast with ClassCastException.
        Activity mactivity = (Activity) mContext;
        if (mactivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(mContext);

        mbuilder.setTitle(titleId).
                setMessage(messageId).
                setPositiveButton(positiveButtonId, positiveListener).
                setNegativeButton(negativeButtonId, negativeListener).
                setCancelable(cancelable).setOnCancelListener(cancelListener);
        if (mContext == null || mactivity.isFinishing()) {
            return;
        }
        mbuilder.create().show();
    }

    public static boolean isEmpty(String jpegUrl) {
        // Only null or zero length counts as empty; a string of spaces does not.
        return jpegUrl == null || jpegUrl.length() == 0;
    }


}
