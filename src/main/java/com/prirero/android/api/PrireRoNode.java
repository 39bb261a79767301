package com.prirero.android.api;

import java.io.IOException;

import okhttp3.Response;

/**
 * URLs of an event's node. apiUrl is the node's API base, nodeUrl + "/api/v1/".
 */
public class PrireRoNode {

    public static String eventIconUrl(String apiUrl, String eid) {
        return apiUrl + "events/" + eid + "/icon";
    }

    /** The person's names: {"first_name", "last_name", "full_name"}. */
    public static Response paxName(String apiUrl, String eid, String pid) throws IOException {
        return new RemoteUrlLoader(apiUrl + "events/" + eid + "/persons/" + pid + "/name").get();
    }
}
