package com.prirero.android.activation.accountlogin.recoverpassword;

import android.os.Bundle;

import com.prirero.android.activation.activationpage.ActivationPageContract;

/**
 * Java, so the presenter's property read `view.emailInputValue` and the fragment's
 * `fun getEmailInputValue()` both match the getter.
 */
public interface ActivationAccountRecoverPasswordContract {

    interface View extends ActivationPageContract.View {

        void displayEmailInputHint(String emailInputHint);

        String getEmailInputValue();

        void setEmailInputValue(String email);

        void showRecoverSuccess(Bundle bundle);

        void showErrorOnEmailInputField(String errorMessage);
    }

    interface Presenter extends ActivationPageContract.Presenter {

        void emailInputValueChanged(String email);
    }
}
