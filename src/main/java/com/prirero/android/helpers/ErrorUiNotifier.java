package com.prirero.android.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.prirero.android.PrireRoApplication;

/**
 * Shows an error to the user as "text (code)", the text being a translation. Callable from any
 * thread.
 */
public final class ErrorUiNotifier {

    private static final String TAG = ErrorUiNotifier.class.getSimpleName();
    private static final String ARG_MESSAGE = "message";

    private ErrorUiNotifier() {
    }

    public static void toast(int code, String i18nKey) {
        String message = format(code, TrHelper.getInstance().find(i18nKey));
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(PrireRoApplication.getInstance(), message, Toast.LENGTH_LONG).show());
    }

    /** A dialog with the translation of the key (event translations first). */
    public static void showDialog(int code, String i18nKey) {
        show(format(code, TrHelper.getInstance().find(i18nKey)));
    }

    /** A dialog with the app's bundled translation of the key. */
    public static void showDialogBundled(int code, String i18nKey) {
        show(format(code, TrHelper.getInstance().findBundled(i18nKey)));
    }

    private static String format(int code, String text) {
        return text + " (" + code + ")";
    }

    /** Shown once an activity is visible, over its fragments. */
    private static void show(String message) {
        AppHelper.INSTANCE.runOnUiThread(() -> AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            if (fragmentManager != null) {
                ErrorDialog dialog = new ErrorDialog();
                Bundle args = new Bundle();
                args.putString(ARG_MESSAGE, message);
                dialog.setArguments(args);
                dialog.show(fragmentManager, TAG);
            }
        }));
    }

    public static class ErrorDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
