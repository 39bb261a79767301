package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

/**
 * The scanner nav: the app script a scanned code goes to ("content" is added to its params). The
 * script answers what the scanner sheet shows: {"header": card block, "nav": {"_id": ...}}.
 */
public class ScannerNavDoc extends NavDoc {

    @JsonProperty("on_scan")
    private AppScriptInfo onScan;

    public AppScriptInfo getOnScan() {
        return onScan;
    }
}
