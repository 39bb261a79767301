// PLACEHOLDER owned by the helpers task
package com.prirero.android.helpers;

public class ErrorUiNotifier {
    public static void toast(int code, String i18nKey) {
    }

    public static void showDialogBundled(int code, String i18nKey) {
    }
}
