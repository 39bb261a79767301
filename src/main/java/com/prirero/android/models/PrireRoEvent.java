package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.utils.ObjectMapperFactory;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An installed event: what the backend said about it (info), the person it was activated for, and
 * its document database. Stored inside the MeDoc, fields only.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class PrireRoEvent {

    /**
     * The date of an event that gives none; compare with ==.
     */
    public static final DateTime UNKNOWN_DATE_TIME = new DateTime(0L);

    /**
     * The id of the document that holds the event's app scripts ("sources": path to JS source).
     */
    public static final String APP_SCRIPTS_ID = "app_scripts";

    private Info info;

    private PaxName person;

    private boolean initialLoadCompleted;

    private transient PrireRoDatabase database;

    /**
     * Builds an event from the backend's install payload ({"info", "person", "documents",
     * "app_scripts"}) and stores its documents and app scripts in its database.
     */
    @SuppressWarnings("unchecked")
    public static PrireRoEvent fromInstallPayload(Map<String, Object> payload) throws DatabaseOperationException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        PrireRoEvent event = new PrireRoEvent();
        event.info = mapper.convertValue(payload.get("info"), Info.class);
        event.person = mapper.convertValue(payload.get("person"), PaxName.class);
        PrireRoDatabase db = event.getEventDatabase();
        for (Map<String, Object> document : (List<Map<String, Object>>) payload.get("documents")) {
            db.create(document);
        }
        Map<String, Object> scripts = new HashMap<>();
        scripts.put("_id", APP_SCRIPTS_ID);
        scripts.put("sources", payload.get("app_scripts"));
        db.create(scripts);
        event.initialLoadCompleted = true;
        return event;
    }

    public Info getInfo() {
        return info;
    }

    public PaxName getActivatedPerson() {
        return person;
    }

    public boolean isInitialLoadCompleted() {
        return initialLoadCompleted;
    }

    public synchronized PrireRoDatabase getEventDatabase() {
        if (database == null) {
            database = new PrireRoDatabase("event_" + getEventId() + "_" + getPersonId() + ".db");
        }
        return database;
    }

    public String getEventId() {
        return info.eid;
    }

    public String getPersonId() {
        return info.pid;
    }

    /**
     * The title in the device language when it is localised; the event id when there is none.
     */
    public String getEventName() {
        Object title = info.title;
        if (title instanceof Map) {
            title = ((Map<?, ?>) title).get(Locale.getDefault().getLanguage());
        }
        return title != null ? title.toString() : getEventId();
    }

    public boolean isLocked() {
        return info.locked;
    }

    public String getNodeUrl() {
        return info.nodeUrl;
    }

    public String getNodeApiUrl() {
        return info.nodeUrl + "/api/v1/";
    }

    /**
     * The info as a map: "title", "subtitle", "venue" (with "city") and the rest.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getEventDescription() {
        return ObjectMapperFactory.getObjectMapper().convertValue(info, Map.class);
    }

    public String getEventImageLocalFileName() {
        return "event_image_" + getEventId();
    }

    public DateTime getStartDateTime() {
        return toDateTime(info.startDate);
    }

    public DateTime getEndDateTime() {
        return toDateTime(info.endDate);
    }

    private static DateTime toDateTime(Number seconds) {
        return seconds == null ? UNKNOWN_DATE_TIME : new DateTime(seconds.longValue() * 1000);
    }

    public String getTimeZone() {
        return info.timezone;
    }

    public String getCategoryId() {
        return info.categoryId;
    }

    /**
     * Events are the same when their event ids are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PrireRoEvent && getEventId().equals(((PrireRoEvent) o).getEventId());
    }

    @Override
    public int hashCode() {
        return getEventId().hashCode();
    }

    /**
     * The event's "info" from the backend; dates are epoch seconds, title and subtitle plain or
     * per language.
     */
    public static class Info {
        @JsonProperty("actcode") public String actcode;
        @JsonProperty("eid") public String eid;
        @JsonProperty("pid") public String pid;
        @JsonProperty("nodeUrl") public String nodeUrl;
        @JsonProperty("title") public Object title;
        @JsonProperty("subtitle") public Object subtitle;
        @JsonProperty("venue") public Map<String, Object> venue;
        @JsonProperty("startDate") public Number startDate;
        @JsonProperty("endDate") public Number endDate;
        @JsonProperty("timezone") public String timezone;
        @JsonProperty("categoryId") public String categoryId;
        @JsonProperty("locked") public boolean locked;
        @JsonProperty("home_nav") public String homeNav;

        @JsonIgnore
        public String getActCode() {
            return actcode;
        }
    }

    /**
     * A person's names, as the backend gives them.
     */
    public static class PaxName {
        @JsonProperty("id") public String id;
        @JsonProperty("first_name") public String firstName;
        @JsonProperty("last_name") public String lastName;
        @JsonProperty("full_name") public String fullName;

        public String getId() {
            return id;
        }

        @JsonIgnore
        public String getStringUserName() {
            return fullName != null ? fullName : (Strings.nullToEmpty(firstName) + " " + Strings.nullToEmpty(lastName)).trim();
        }
    }

    public enum EventTimeStatus {
        SELECTED, CURRENT, UPCOMING, PAST, UNKNOWN;

        /**
         * Case-insensitive; any other id gives UNKNOWN.
         */
        public static EventTimeStatus fromString(String id) {
            for (EventTimeStatus status : values()) {
                if (status.name().equalsIgnoreCase(id)) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
}
