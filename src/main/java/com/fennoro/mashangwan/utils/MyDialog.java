/*
 * Shows a message box by passing the text and context to StartApp.Adialog.
 */
package com.fennoro.mashangwan.utils;

import android.content.Context;

public class MyDialog {

    // 只有一个确认按钮的提示框
    public static void PromptDialog1(String strMsg, Context context) {
        StartApp.Adialog(strMsg, context);
    }
}
