/*
 * Base model for a screen description. Jackson picks the concrete class from "nav". Both
 * "conversation_nav" and "newmessage_nav" map to MessageNavDoc, so the two can only be told apart
 * by getNavType, not by class. Each doc gives a data source, wrapped in a new SourceLoader on each
 * request, mustache templates for rendering rows, and optional toolbar items whose events list the
 * URLs to run.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.NavFragmentType;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ds.DataSource;
import com.prirero.android.models.ds.SourceLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A nav document of the event: what one screen shows. Read as the subtype its "nav" names; docs
 * of any other nav (and nested docs without one) stay plain NavDocs.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "nav",
        visible = true, defaultImpl = NavDoc.class)
@JsonSubTypes({
        // Because visible is true, "nav" stays in the nav field after the subtype is chosen;
        // getNavType, getBreadcrumbName and equals all read it.
        @JsonSubTypes.Type(value = WebViewNavDoc.class, name = "webview_nav"),
        @JsonSubTypes.Type(value = MessageNavDoc.class, name = "conversation_nav"),
        @JsonSubTypes.Type(value = MessageNavDoc.class, name = "newmessage_nav"),
        @JsonSubTypes.Type(value = MeetingNavDoc.class, name = "newmeeting_nav"),
        @JsonSubTypes.Type(value = DocumentNavDoc.class, name = "document_nav"),
        @JsonSubTypes.Type(value = ScannerNavDoc.class, name = "scanner_nav")})
public class NavDoc implements Serializable {

    @JsonProperty("_id")
    protected String id;

    @JsonProperty("nav")
    protected String nav;

    @JsonProperty("title")
    protected String title;

    @JsonProperty("fullscreen")
    protected boolean fullscreen;

    @JsonProperty("search_on_demand")
    protected boolean searchOnDemand;

    // The defaults keep dataSource and mustacheTemplates non-null for docs that leave them out.
    @JsonProperty("data_source")
    protected DataSource dataSource = new DataSource();

    @JsonProperty("mustache_templates")
    protected Map<String, Object> mustacheTemplates = new HashMap<>();

    // Has no default, so it is null when the doc has no "toolbar".
    @JsonProperty("toolbar")
    protected List<ToolbarItem> toolbar;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NavFragmentType getNavType() {
        // nav can be null, as in nested docs; turning it into a type is left to
        // NavFragmentType.fromString.
        return NavFragmentType.fromString(nav);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** How the screen is named in breadcrumbs: its nav type and id. */
    public String getBreadcrumbName() {
        // A missing nav or id is printed as "null", for example "null page1".
        return nav + " " + id;
    }

    public boolean isSearchOnDemand() {
        return searchOnDemand;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public Map<String, Object> getMustacheTemplates() {
        return mustacheTemplates;
    }

    public SourceLoader getSourceLoader() {
        // Each call makes a new loader with no document id, so its load method has no document to
        // read.
        return new SourceLoader(dataSource);
    }

    public List<ToolbarItem> getToolbar() {
        return toolbar;
    }

    /** Docs are equal when their nav, id and title are. */
    @Override
    public boolean equals(Object o) {
        // The classes must match exactly, so a MessageNavDoc never equals a plain NavDoc with the
        // same fields. Data source, templates and toolbar are not compared.
        return o != null && o.getClass() == getClass() && Objects.equals(nav, ((NavDoc) o).nav)
                && Objects.equals(id, ((NavDoc) o).id) && Objects.equals(title, ((NavDoc) o).title);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal docs get equal hashes.
        return Objects.hash(nav, id, title);
    }

    /** A toolbar action of the nav (the FAB): what its events run. */
    public static class ToolbarItem implements Serializable {
        /**
         * Null when the JSON has no "events".
         */
        @JsonProperty("events")
        private List<NavEvent> events;

        public List<NavEvent> getEvents() {
            return events;
        }
    }
}
