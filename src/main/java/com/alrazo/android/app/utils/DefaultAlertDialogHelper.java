/*
 * Starts a dialog builder with title and message already set, leaving the buttons and show() to
 * the caller.
 */
package com.alrazo.android.app.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DefaultAlertDialogHelper {

    public static AlertDialog.Builder createAlertDialogBuilderWith(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }
}
