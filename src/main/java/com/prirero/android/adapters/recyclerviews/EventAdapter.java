/*
 * Feeds a RecyclerView with event and invitation rows grouped under category section headers.
 * refreshEventList sorts incoming rows with EventRowComparator, interleaves header rows taken from
 * the static headers map, and copies the result into allEvents (the master list) and eventsToShow
 * (the rows actually adapted). filter and search build a row-to-visibility map from allEvents and
 * then insert or remove single rows in eventsToShow, keeping comparator order and notifying per
 * item. The static categories and headers maps are rebuilt by initSections and read by the
 * comparator and by EventRowInfo.getCategory, so each refresh rebuilds them before sorting.
 * Binding formats dates, city and icon, and in admin mode fetches the participant name on a
 * background task.
 */
package com.prirero.android.adapters.recyclerviews;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NumberUtils;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.EventRowInfo;
import com.prirero.android.ui.views.eventlist.EventListFilterLayout;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class EventAdapter extends RecyclerModelAdapter<RenderableNavDoc, EventAdapter.EventViewHolder, EventRowInfo> {

    protected static final String TAG = EventAdapter.class.getSimpleName();

    protected static final PrireRoApplication app = PrireRoApplication.getInstance();
    /**
     * Returned by getItemViewType; onCreateViewHolder inflates the section layout for any type
     * other than VIEW_TYPE_CONTENT.
     */
    public static final int VIEW_TYPE_SECTION = 1;
    public static final int VIEW_TYPE_CONTENT = 2;
    /**
     * Category id to category, in the sorted order initSections inserts them, since LinkedHashMap
     * keeps insertion order. Static, so every adapter instance shares it, and each initSections
     * call clears and refills it.
     */
    private static LinkedHashMap<String, InvitationResponse.Category> categories = new LinkedHashMap<>();
    /**
     * Same ids as categories minus the selected one, each paired with its prebuilt header row;
     * iteration follows the sorted category order, which addCategoriesInList relies on.
     */
    private static LinkedHashMap<String, Pair<InvitationResponse.Category, EventRowInfo>> headers = new LinkedHashMap<>();

    /**
     * Icons are cached on disk and show the event placeholder drawable while loading.
     */
    private DisplayImageOptions imageOptions = app.getImageOptionBuilder()
            .cacheOnDisk(true)
            .showImageOnLoading(AppCompatResources.getDrawable(PrireRoApplication.getInstance(), R.drawable.event_placeholder))
            .build();
    /**
     * Subset of allEvents currently shown; showEventRow inserts by comparator position so this
     * list stays in sorted order.
     */
    private List<EventRowInfo> eventsToShow = new ArrayList<>();
    /**
     * Every row from the last refresh, headers included; filtering and searching always start from
     * this list, never from eventsToShow.
     */
    private List<EventRowInfo> allEvents = new ArrayList<>();
    private EventAdapterListener mEventAdapterListener;
    /**
     * Null, or a filter type filterToTimeStatus does not map, means no time filter.
     */
    private EventListFilterLayout.FilterType currentFilter;
    private String searchTerm;
    /**
     * Stays false until the background preference read finishes, so rows bound before then hide
     * the username.
     */
    private boolean adminMode;

    public EventAdapter(EventAdapterListener eventAdapterListener) {
        super();

        mEventAdapterListener = eventAdapterListener;

        // Shared preferences are read off the main thread.
        new SimpleTask() {
            @Override
            protected void doInBackground() {
                adminMode = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext())
                        .getBoolean("adminMode", false);
            }
        }.execute();
        // Seeds the built-in time-status categories so the comparator and getCategory have entries
        // before the first refresh.
        initSections(null);
    }

    /**
     * Appends the five built-in time-status categories (order -1, 1000, 1001, 1002, 9999) to the
     * given list, sorts it by Category's natural ordering, then rebuilds both static maps from
     * scratch. Categories sharing an id overwrite earlier ones in the map.
     */
    private void initSections(List<InvitationResponse.Category> ctgs) {
        if (ctgs == null) {
            ctgs = new ArrayList<>();
        }
        // The caller's list is mutated: it gains these five entries.
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.SELECTED, -1));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.CURRENT, 1000));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.UPCOMING, 1001));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.PAST, 1002));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.UNKNOWN, 9999));
        Collections.sort(ctgs);
        EventAdapter.categories.clear();
        EventAdapter.headers.clear();
        for (InvitationResponse.Category category : ctgs) {
            EventAdapter.categories.put(category.id, category);
            // Ids are lower-cased enum names (see timeStatusToCategory), so the upper-cased id is
            // compared with the enum name; the selected category gets no header row.
            if (!category.id.toUpperCase().equals(PrireRoEvent.EventTimeStatus.SELECTED.name())) {
                EventAdapter.headers.put(category.id, new Pair<InvitationResponse.Category, EventRowInfo>(category, preCalculateRowInfoForCategory(category)));
            }
        }
    }

    /**
     * Both layouts share one holder class; binding touches only the title of section rows.
     */
    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        EventViewHolder holder;
        if (type == VIEW_TYPE_CONTENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false);
            holder = new EventViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_section, parent, false);
            holder = new EventViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final EventViewHolder viewHolder, final int position) {
        // position indexes eventsToShow, not allEvents, so it follows the current filter and
        // search.
        final EventRowInfo eventInfo = eventsToShow.get(position);

        viewHolder.title.setText(eventInfo.title);

        // Header rows end binding after the title; everything below is for event and invitation
        // rows only.
        if (eventInfo.type != EventRowInfo.Type.HEADER) // Not a section
        {
            DateTimeFormatter shortFormatter = DateTimeFormat.shortDate();
            String eventDates = "";
            // Dates appear only when both ends are known; each is compared by identity with the
            // UNKNOWN_DATE_TIME sentinel, otherwise the text stays empty.
            if (eventInfo.eventStart != PrireRoEvent.UNKNOWN_DATE_TIME && eventInfo.eventEnd != PrireRoEvent.UNKNOWN_DATE_TIME) {
                if (eventInfo.eventTimeZone != null) {
                    // Prints both dates in the event's own zone instead of the device zone.
                    shortFormatter = shortFormatter.withZone(eventInfo.eventTimeZone);
                }
                eventDates = shortFormatter.print(eventInfo.eventStart)
                        + " - "
                        + shortFormatter.print(eventInfo.eventEnd);
            }

            viewHolder.dates.setText(eventDates);

            String location = "";
            try {
                if (eventInfo.event != null) {
                    // The venue is read as a nested map; a missing venue or a value of the wrong
                    // type throws and is caught below, leaving the location empty.
                    location = (String) ((LinkedHashMap) eventInfo.event.getEventDescription().get("venue")).get("city");
                } else if (eventInfo.invitation != null) {
                    location = (String) ((LinkedHashMap) eventInfo.invitation.venue).get("city");
                }
            } catch (Exception e) {
                Timber.e("Couldn't get venue location");
            }

            viewHolder.location.setText(location);

            // The overlay marks rows that come from an invitation rather than a joined event.
            viewHolder.iconOverlay.setVisibility(eventInfo.invitation != null ? View.VISIBLE : View.GONE);
            displayImage(viewHolder, eventInfo);

            // The adapter position is read at click time, not captured at bind time, so it stays
            // correct after rows are inserted or removed by filtering.
            viewHolder.itemView.setOnClickListener(v -> mEventAdapterListener.onItemClick(v, viewHolder.getAdapterPosition(), eventInfo));

            // Returning true consumes the long press, so the click listener does not also fire on
            // release.
            viewHolder.itemView.setOnLongClickListener(v -> {
                mEventAdapterListener.onItemLongClick(v, viewHolder.getAdapterPosition(), eventInfo);
                return true;
            });

            if (adminMode) {
                viewHolder.username.setVisibility(View.VISIBLE);
                if (eventInfo.username != null) {
                    viewHolder.username.setText(eventInfo.username);
                } else {
                    // Clears any name left on a recycled holder while this row's name is fetched.
                    viewHolder.username.setText("");
                    new SimpleTask() {
                        @Override
                        protected void doInBackground() throws IOException {
                            // An event supplies its API URL directly; for an invitation the
                            // "/api/v1/" suffix is appended to the node address.
                            String nodeUrl = eventInfo.event != null ? eventInfo.event.getNodeApiUrl() : eventInfo.invitation.nodeUrl + "/api/v1/";
                            String eid = eventInfo.event != null ? eventInfo.event.getEventId() : eventInfo.invitation.eid;
                            Response response = PrireRoNode.paxName(nodeUrl, eid, eventInfo.event != null ? eventInfo.event.getPersonId() : eventInfo.invitation.pid);
                            // The response body is parsed with Jackson; an IOException here
                            // propagates out of doInBackground.
                            PrireRoEvent.PaxName paxName = ObjectMapperFactory.getObjectMapper().readValue(response.body().byteStream(), PrireRoEvent.PaxName.class);
                            if (paxName != null) {
                                // Storing the name on the row info means later binds of this row
                                // show it without another request.
                                eventInfo.username = paxName.getStringUserName();
                            }
                        }

                        @Override
                        protected void onSuccess() {
                            // A holder recycled for another row meanwhile is left to that row.
                            if (eventInfo.username != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION
                                    && eventsToShow.get(viewHolder.getAdapterPosition()) == eventInfo) {
                                viewHolder.username.setText(Strings.nullToEmpty(eventInfo.username));
                            }
                        }
                    }.execute();
                }
            } else {
                viewHolder.username.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return eventsToShow.size();
    }

    @Override
    public int getItemViewType(int position) {
        final EventRowInfo eventRowInfo = eventsToShow.get(position);
        return eventRowInfo.type == EventRowInfo.Type.HEADER ? VIEW_TYPE_SECTION : VIEW_TYPE_CONTENT;
    }

    /**
     * initSections must run before sorting because the comparator looks up category orders in the
     * static maps. Example: sorted [current A, current B, past C] becomes [current header, A, B,
     * past header, C]. The shown list is reset to all rows, so an active filter or search is not
     * reapplied here.
     */
    public void refreshEventList(List<EventRowInfo> evList, List<InvitationResponse.Category> categories) {
        initSections(categories);
        Collections.sort(evList, new EventRowComparator());
        // Only the first row is checked; a SELECTED row anywhere else stays in the list.
        if (!evList.isEmpty() && evList.get(0).getTimeStatus() == PrireRoEvent.EventTimeStatus.SELECTED) {
            evList.remove(0);
        }
        allEvents.clear();
        allEvents.addAll(addCategoriesInList(evList));
        eventsToShow.clear();
        eventsToShow.addAll(allEvents);
        notifyDataSetChanged();
    }

    /**
     * Drops the row from both lists; its section header stays shown even if the category is now
     * empty, until the next filter or search.
     */
    public void removeEvent(EventRowInfo eventRowInfo) {
        int position = allEvents.indexOf(eventRowInfo);
        if (position >= 0) {
            allEvents.remove(position);
            hideEventRow(eventRowInfo);
        }
    }

    /**
     * The icon URL is built from the node address (getNodeUrl, not getNodeApiUrl) plus "/api/v1/",
     * then passed to PrireRoNode.eventIconUrl with the event id.
     */
    protected void displayImage(EventViewHolder viewHolder, final EventRowInfo eventInfo) {
        String nodeUrl = eventInfo.event != null ? eventInfo.event.getNodeUrl() : eventInfo.invitation.nodeUrl;
        String eid = eventInfo.event != null ? eventInfo.event.getEventId() : eventInfo.invitation.eid;
        if (nodeUrl != null) {
            String imageUrl = nodeUrl + "/api/v1/";


            imageUrl = PrireRoNode.eventIconUrl(imageUrl, eid);
            // Any pending load for this recycled ImageView is cancelled before the new one starts.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.icon);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.icon, imageOptions);
        } else {
            // Without a node address the recycled view drops the previous row's icon.
            ImageLoader.getInstance().displayImage(null, viewHolder.icon, imageOptions);
        }
    }

    /**
     * Returns null for a null event. The title is the localized "title" entry of the description,
     * falling back to the raw event id when that key is absent.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForEvent(PrireRoEvent event) {
        if (event == null) {
            return null;
        }
        EventRowInfo eventRowInfo = new EventRowInfo(EventRowInfo.Type.EVENT, event.getEventId(), event.getPersonId());
        eventRowInfo.event = event;

        if (event.getEventDescription().containsKey("title")) {
            eventRowInfo.title = TrHelper.getInstance().findWithSystemLanguage("title", event.getEventDescription());
        } else {
            eventRowInfo.title = event.getEventId();
        }

        eventRowInfo.imageFileName = event.getEventImageLocalFileName();

        eventRowInfo.eventStart = event.getStartDateTime();
        eventRowInfo.eventEnd = event.getEndDateTime();
        if (event.getTimeZone() != null) {
            // Joda's forID throws IllegalArgumentException for an unrecognized zone id, and
            // nothing here catches it.
            eventRowInfo.eventTimeZone = DateTimeZone.forID(event.getTimeZone());
        }

        eventRowInfo.isLocked = event.isLocked();
        eventRowInfo.categoryId = event.getCategoryId();

        return eventRowInfo;
    }

    /**
     * The invitation is converted to a Map with Jackson so TrHelper can look up localized "title"
     * and "subtitle" the same way it does in event descriptions; a null field yields an empty
     * string.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForInvitation(Invitation invitation) {
        EventRowInfo eventRowInfo = new EventRowInfo(EventRowInfo.Type.INVITATION, invitation.eid, invitation.pid);
        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

        eventRowInfo.invitation = invitation;

        eventRowInfo.title = invitation.title != null ? TrHelper.getInstance().findWithSystemLanguage("title", objectMapper.convertValue(invitation, Map.class)) : "";
        eventRowInfo.subtitle = invitation.subtitle != null ? TrHelper.getInstance().findWithSystemLanguage("subtitle", objectMapper.convertValue(invitation, Map.class)) : "";

        // Invitation dates are epoch seconds; for example 90 becomes 90000 ms, interpreted in the
        // default zone until eventTimeZone is applied at display.
        eventRowInfo.eventStart = new DateTime(TimeUnit.SECONDS.toMillis(invitation.startDate.longValue()));
        eventRowInfo.eventEnd = new DateTime(TimeUnit.SECONDS.toMillis(invitation.endDate.longValue()));

        if (invitation.timezone != null) {
            eventRowInfo.eventTimeZone = DateTimeZone.forID(invitation.timezone);
        }
        eventRowInfo.categoryId = invitation.categoryId;
        return eventRowInfo;
    }

    /**
     * Builds a synthetic category whose id is the lower-cased status name, e.g. UPCOMING gives
     * "upcoming" with name from "eventslist.sections.future_events". SELECTED and UNKNOWN both
     * fall through to the "unknown" key.
     */
    private InvitationResponse.Category timeStatusToCategory(PrireRoEvent.EventTimeStatus eventTimeStatus, int order) {
        InvitationResponse.Category category = new InvitationResponse.Category();
        category.id = eventTimeStatus.name().toLowerCase();
        category.order = order;
        String i18nKey;
        switch (eventTimeStatus) {
            case PAST:
                i18nKey = "past_events";
                break;
            case UPCOMING:
                i18nKey = "future_events";
                break;
            case CURRENT:
                i18nKey = "ongoing_events";
                break;
            default:
                i18nKey = "unknown";
                break;
        }
        category.name = TrHelper.getInstance().findBundled("eventslist.sections." + i18nKey);
        return category;
    }

    /**
     * Header row keyed by the category id; copying order lets the comparator rank it with its
     * category's rows.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForCategory(InvitationResponse.Category category) {
        EventRowInfo eventRowInfo = new EventRowInfo(category.id);
        eventRowInfo.title = category.getName();
        eventRowInfo.order = category.order;
        eventRowInfo.categoryId = category.id;
        return eventRowInfo;
    }

    /**
     * Keeps the current filter and reapplies both with the new query.
     */
    public void search(String query) {
        searchTerm = query;
        Map<EventRowInfo, Boolean> eventsVisibility = getEventsFromFiltersAndSearch();
        updateEventsVisibility(eventsVisibility);
    }

    /**
     * Keeps the current search term and reapplies both with the new filter.
     */
    public void filter(EventListFilterLayout.FilterType filterType) {
        currentFilter = filterType;
        Map<EventRowInfo, Boolean> eventsVisibility = getEventsFromFiltersAndSearch();
        updateEventsVisibility(eventsVisibility);
    }

    /**
     * Only rows the filter left visible are tested against the search; rows it hid stay hidden,
     * and header rows keep the filter's value. Matching is a case-insensitive substring test on
     * title or subtitle, e.g. "con" matches "Annual Conference".
     */
    private Map<EventRowInfo, Boolean> getEventsFromFiltersAndSearch() {
        Map<EventRowInfo, Boolean> eventsVisibility = getFilteredEvents();
        List<EventRowInfo> events = getEventsByVisibility(eventsVisibility, true);
        if (Strings.isNullOrEmpty(searchTerm)) {
            for (EventRowInfo eventRowInfo : events) {
                eventsVisibility.put(eventRowInfo, true);
            }
        } else {
            for (EventRowInfo eventRowInfo : events) {
                if (eventRowInfo.type != EventRowInfo.Type.HEADER) {
                    String title = eventRowInfo.title != null ? eventRowInfo.title : "";
                    String subtitle = eventRowInfo.subtitle != null ? eventRowInfo.subtitle : "";
                    if (title.toLowerCase().contains(searchTerm.toLowerCase()) || subtitle.toLowerCase().contains(searchTerm.toLowerCase())) {
                        eventsVisibility.put(eventRowInfo, true);
                    } else {
                        eventsVisibility.put(eventRowInfo, false);
                    }
                }
            }
        }
        return eventsVisibility;
    }

    /**
     * Finds the first shown row that sorts after the new one and inserts before it. Example: shown
     * [upcoming header, B]; adding upcoming row A compares 1 against the header, -1 against B, so
     * it goes to position 1.
     */
    private void showEventRow(EventRowInfo eventRowInfo) {
        if (eventsToShow.contains(eventRowInfo)) {
            return;
        }

        EventRowComparator comparator = new EventRowComparator();
        int pos = eventsToShow.size();// insert at last position if no one found below
        for (int i = 0; i < eventsToShow.size(); i++) {
            int cmp = comparator.compare(eventRowInfo, eventsToShow.get(i));
            if (cmp < 0) {
                pos = i;// insert before this row
                break;
            }
        }

        eventsToShow.add(pos, eventRowInfo);
        notifyItemInserted(pos);
    }

    /**
     * No-op when the row is not shown, so hiding twice is harmless.
     */
    private void hideEventRow(EventRowInfo eventRowInfo) {
        int position = eventsToShow.indexOf(eventRowInfo);
        if (position >= 0) {
            eventsToShow.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Maps the three time filters to statuses; null or any other filter type gives null, meaning
     * no time filter.
     */
    private PrireRoEvent.EventTimeStatus filterToTimeStatus(EventListFilterLayout.FilterType filterType) {
        PrireRoEvent.EventTimeStatus status = null;
        if (filterType != null) {
            switch (filterType) {
                case PAST:
                    status = PrireRoEvent.EventTimeStatus.PAST;
                    break;
                case FUTURE:
                    status = PrireRoEvent.EventTimeStatus.UPCOMING;
                    break;
                case ONGOING:
                    status = PrireRoEvent.EventTimeStatus.CURRENT;
                    break;
            }
        }
        return status;
    }

    /**
     * With no time filter every row is visible, then each header is overridden by categoriesToShow
     * so only headers with at least one row appear. With a time filter every header is hidden and
     * a row is visible only when its status matches.
     */
    private Map<EventRowInfo, Boolean> getFilteredEvents() {
        Map<EventRowInfo, Boolean> eventsVisibility = new HashMap<>();
        PrireRoEvent.EventTimeStatus timeStatus = filterToTimeStatus(currentFilter);
        if (timeStatus == null) {
            for (EventRowInfo eventRowInfo : allEvents) {
                eventsVisibility.put(eventRowInfo, true);
            }
            Map<EventRowInfo, Boolean> categoriesToShow = categoriesToShow(allEvents);
            eventsVisibility.putAll(categoriesToShow);
        } else {
            for (EventRowInfo eventRowInfo : allEvents) {
                if (eventRowInfo.getTimeStatus() == timeStatus && eventRowInfo.type != EventRowInfo.Type.HEADER) {
                    eventsVisibility.put(eventRowInfo, true);
                } else {
                    eventsVisibility.put(eventRowInfo, false);
                }
            }
        }
        return eventsVisibility;
    }

    /**
     * HashMap order is arbitrary, but showEventRow places rows by comparator, so the final list
     * order does not depend on it. The listener is called once per map entry.
     */
    private void updateEventsVisibility(Map<EventRowInfo, Boolean> eventsVisibility) {
        for (Map.Entry<EventRowInfo, Boolean> item : eventsVisibility.entrySet()) {
            if (item.getValue()) {
                showEventRow(item.getKey());
            } else {
                hideEventRow(item.getKey());
            }
            if (mEventAdapterListener != null) {
                mEventAdapterListener.onListFiltered();
            }
        }
    }

    /**
     * Returns null for a null map, otherwise the keys whose flag equals targetedVisibility.
     */
    private List<EventRowInfo> getEventsByVisibility(Map<EventRowInfo, Boolean> eventsVisibility, boolean targetedVisibility) {
        List<EventRowInfo> events;
        if (eventsVisibility == null) {
            events = null;
        } else {
            events = new ArrayList<>();
            for (Map.Entry<EventRowInfo, Boolean> eventVisibilityEntry : eventsVisibility.entrySet()) {
                if (eventVisibilityEntry.getValue() == targetedVisibility) {
                    events.add(eventVisibilityEntry.getKey());
                }
            }
        }
        return events;
    }

    /**
     * Walks the sorted list and, for each non-header row, inserts the first remaining header of
     * the same category just before it; since rows are sorted, each header lands before the first
     * row of its category. Headers already present are dropped from the candidates, and the loop
     * ends once none remain. The given list is modified and returned.
     */
    private List<EventRowInfo> addCategoriesInList(List<EventRowInfo> list) {
        synchronized (this) {
            List<Pair<InvitationResponse.Category, EventRowInfo>> headers = new ArrayList<>(EventAdapter.headers.values());
            Iterator<Pair<InvitationResponse.Category, EventRowInfo>> iterator = headers.iterator();
            for (int i = 0; i < list.size() && !headers.isEmpty(); i++) {
                EventRowInfo eventRowInfo = list.get(i);
                if (eventRowInfo.type == EventRowInfo.Type.HEADER) {
                    continue;
                }
                while (iterator.hasNext()) {
                    Pair<InvitationResponse.Category, EventRowInfo> pair = iterator.next();
                    EventRowInfo header = pair.second;
                    if (list.contains(header)) {
                        iterator.remove();
                        continue;
                    }
                    // Categories are compared by object identity, not by id.
                    if (eventRowInfo.getCategory(categories, EventAdapter.headers) == header.getCategory(categories, EventAdapter.headers)) {
                        list.add(i, header);
                        i++;// Shift index for next event to compare
                        iterator.remove();
                        break;
                    }
                }
                // A fresh iterator per row restarts the scan over the remaining headers.
                iterator = headers.iterator();
            }
            return list;
        }
    }

    /**
     * A header is marked visible only if some non-header row in the given list belongs to the same
     * category object.
     */
    private Map<EventRowInfo, Boolean> categoriesToShow(List<EventRowInfo> eventRowInfosToShow) {
        Map<EventRowInfo, Boolean> res = new HashMap<>();
        for (Pair<InvitationResponse.Category, EventRowInfo> pair : headers.values()) {
            boolean value = false;
            for (EventRowInfo eventRowInfo : eventRowInfosToShow) {
                if (eventRowInfo.type != EventRowInfo.Type.HEADER && eventRowInfo.getCategory(categories, headers) == pair.second.getCategory(categories, headers)) {
                    value = true;
                    break;
                }
            }
            res.put(pair.second, value);
        }
        return res;
    }

    /**
     * Callbacks for row clicks, long presses, and each visibility change during filtering or
     * searching.
     */
    public interface EventAdapterListener {
        void onItemClick(View v, int position, EventRowInfo event);

        void onItemLongClick(View v, int position, EventRowInfo event);

        void onListFiltered();
    }

    /**
     * Rows of different categories sort by category order ascending, e.g. 1000 before 1002; within
     * one category the header comes first, then rows by case-sensitive title, so "Zeta" precedes
     * "alpha".
     */
    public static class EventRowComparator implements Comparator<EventRowInfo> {
        @Override
        public int compare(EventRowInfo lEvent, EventRowInfo rEvent) {
            return lEvent.getCategory(categories, headers).order == rEvent.getCategory(categories, headers).order ?
                    lEvent.type == EventRowInfo.Type.HEADER ? -1 : (rEvent.type == EventRowInfo.Type.HEADER) ? 1 : lEvent.title.compareTo(rEvent.title) :
                    NumberUtils.compare(lEvent.getCategory(categories, headers).order, rEvent.getCategory(categories, headers).order);
        }
    }

    /**
     * Views looked up once per inflated row so binding avoids repeated findViewById calls.
     */
    public static class EventViewHolder extends RecyclerModelAdapter.ViewHolder {
        public ImageView icon;
        public View iconOverlay;
        public TextView title;
        public TextView dates;
        public TextView location;
        public TextView username;

        public EventViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.eventIcon);
            this.iconOverlay = itemView.findViewById(R.id.iconOverlay);
            this.title = itemView.findViewById(R.id.title);
            this.dates = itemView.findViewById(R.id.eventDates);
            this.location = itemView.findViewById(R.id.eventLocation);
            this.username = itemView.findViewById(R.id.eventUsername);
        }
    }
}
