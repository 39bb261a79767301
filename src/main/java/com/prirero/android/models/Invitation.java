package com.prirero.android.models;

import java.io.Serializable;
import java.util.Map;

/**
 * An event the account is invited to. title and subtitle are a text or a map of language to
 * text; startDate and endDate are epoch seconds.
 */
public class Invitation implements Serializable {
    public String actcode;
    public String eid;
    public String pid;
    public String nodeUrl;
    public Object title;
    public Object subtitle;
    public Map<String, Object> venue;
    public Number startDate;
    public Number endDate;
    public String timezone;
    public String categoryId;
}
