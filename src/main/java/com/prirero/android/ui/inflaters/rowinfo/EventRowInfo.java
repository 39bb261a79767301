package com.prirero.android.ui.inflaters.rowinfo;

import android.support.v4.util.Pair;

import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.PrireRoEvent.EventTimeStatus;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Row model for the event list. Identity rests only on id, so two rows with the same id are equal
 * even if their other fields differ.
 */
public class EventRowInfo extends RowInfo {
    private static final long serialVersionUID = -4495443267116930104L;
    public PrireRoEvent event;
    public Invitation invitation;
    public DateTime eventStart;
    public DateTime eventEnd;
    public DateTimeZone eventTimeZone;
    public String username;

    public Type type;
    public String id;

    public int order;
    public PrireRoEvent parentEvent;
    public boolean isLocked;

    /**
     * can be used for both event and invitation
     */
    public String title;
    public String subtitle;
    public String imageFileName;

    public String categoryId;

    /**
     * Header rows use the time status name as their id, which getTimeStatus parses back.
     */
    public EventRowInfo(String id){
        this.id = id;
        this.type = Type.HEADER;
    }

    public EventRowInfo(Type type, String eid, String pid){
        this.type = type;
        // Event and invitation rows get ids of the form "eid:pid", so the same event for another
        // person is a distinct row.
        this.id = eid + ":" + pid;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
                || (obj instanceof EventRowInfo && Objects.equal(id, ((EventRowInfo)obj).id));
    }

    /**
     * Checks run in order: header, active event, unknown dates, then past, upcoming and current. A
     * row whose start has passed and whose end has not is CURRENT.
     */
    public EventTimeStatus getTimeStatus() {
        EventTimeStatus status = null;
        if (type == Type.HEADER) {
            status = EventTimeStatus.fromString(id);
        } else {
            if(event != null && event.equals(PrireRoApplication.getInstance().getActiveEvent())) {
                status = EventTimeStatus.SELECTED;
            } else {
                // Invitations, and non-active (selected) events
                if (eventStart == PrireRoEvent.UNKNOWN_DATE_TIME || eventEnd == PrireRoEvent.UNKNOWN_DATE_TIME) {
                    status = EventTimeStatus.UNKNOWN;
                } else if (eventEnd.isBeforeNow()) {
                    status = EventTimeStatus.PAST;
                } else if (eventStart.isAfterNow()) {
                    status = EventTimeStatus.UPCOMING;
                } else {
                    status = EventTimeStatus.CURRENT;
                }
            }
        }
        return status;
    }

    public enum Type {
        EVENT,
        INVITATION,
        HEADER
    }

    /**
     * Gets the RowInfo association to this row.
     * <pre>
     * NOTE: There are three scenarios:
     * 1. Its the active event => use time status always.
     * 2. Is a legacy event or header => use its time status always.
     * 3. Else => use the category mapping.
     * </pre>
     * @param categories All categories by id.
     * @param headers The mapping of event category to {@link InvitationResponse.Category} and {@link EventRowInfo} header.
     * @return {@link InvitationResponse.Category} representing the event RowInfo or its time status was category missing.
     */
    public InvitationResponse.Category getCategory(LinkedHashMap<String, InvitationResponse.Category> categories, LinkedHashMap<String, Pair<InvitationResponse.Category,EventRowInfo>> headers) {
        InvitationResponse.Category category;
        // The active event is matched by event id here, so it always goes under its time status,
        // whatever its categoryId.
        if (event != null && PrireRoApplication.getInstance().getActiveEvent() != null && event.getEventId().equals(PrireRoApplication.getInstance().getActiveEvent().getEventId())) {
            category = getTimeStatusCategory(categories);
        } else if (categoryId == null) {
            category = getTimeStatusCategory(categories);
        } else if (headers.get(categoryId) != null) {
            category = headers.get(categoryId).first;
        } else {
            // A categoryId with no header falls back to the time status rather than returning
            // null.
            category = getTimeStatusCategory(categories);
        }
        return category;
    }

    private InvitationResponse.Category getTimeStatusCategory(LinkedHashMap<String, InvitationResponse.Category> categories) {
        // The key is the lowercased enum name, e.g. PAST becomes "past". The result is null if
        // categories has no such entry.
        String categoryId = getTimeStatus().name().toLowerCase();
        return categories.get(categoryId);
    }
}
