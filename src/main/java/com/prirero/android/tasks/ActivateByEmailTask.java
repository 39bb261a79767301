package com.prirero.android.tasks;

import com.prirero.android.BuildConfig;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Asks the directory service to mail a magic link: execute(email, legacyMode). The brand is the
 * rebranding, else the app's; the link comes back on the app's scheme. The default onError tells the user.
 */
public class ActivateByEmailTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) throws Exception {
        String brand = BrandingManagerImpl.getInstance().getRebranding();
        Map<String, String> form = new HashMap<>();
        form.put("email", (String) params[0]);
        form.put("legacy", String.valueOf(params[1]));
        form.put("branding", brand.isEmpty() ? BuildConfig.BRANDING_CODE : brand);
        form.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
        try (Response response = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/magiclink").post(form)) {
            if (!response.isSuccessful()) {
                throw new IOException("Magic link: HTTP " + response.code());
            }
        }
        return null;
    }

    @Override
    protected void onError(Throwable error) {
        super.onError(error);
        ErrorUiNotifier.toast(1722, "general.operation_failed");
    }
}
