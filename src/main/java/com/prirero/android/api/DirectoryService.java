package com.prirero.android.api;

import com.prirero.android.BuildConfig;

/**
 * The directory service (accounts, magic links, invitations), on the server of the setting
 * AppService.SERVER_URL_KEY.
 */
public class DirectoryService {

    /** Base URL with no trailing slash; callers append "/account/...". */
    public static String getDirectoryServiceUrl() {
        return AppService.getServerUrl(BuildConfig.DS_SERVER_URL);
    }
}
