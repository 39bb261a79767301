package com.prirero.android.fragments.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.data.CardBlockInfo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a scanned code shows in the scanner sheet: a header card and, optionally, a nav (with its
 * "_id").
 */
public class ScanResult implements Serializable {

    @JsonProperty("header") private CardBlockInfo headerCardBlock;
    @JsonProperty("nav") private HashMap<String, Object> nav;

    public CardBlockInfo getHeaderCardBlock() {
        return headerCardBlock;
    }

    public HashMap<String, Object> getNav() {
        return nav;
    }
}
