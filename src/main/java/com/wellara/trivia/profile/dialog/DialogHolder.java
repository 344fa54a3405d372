/*
 * Static state shared by the image-picking dialogs, so CropUriDataDialog can close every open
 * picker dialog after saving.
 */
package com.wellara.trivia.profile.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.Stack;

/**
 * 选图流程里共用的 activity 与打开着的弹窗（PickLocalImageDialog 设置与清空）
 */
public class DialogHolder {
    public static Activity activity;
    public static Stack<Dialog> dialogs = new Stack<>();
}
