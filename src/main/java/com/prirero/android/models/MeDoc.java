package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The device-wide document: the stored accounts, the installed events keyed by activation code,
 * the landing event and the public-app code. Kept as JSON in the app's files folder and loaded
 * once.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class MeDoc {

    private static final String FILE_NAME = "me_doc.json";

    private static MeDoc cached;

    private Map<String, AccountType> accounts = new LinkedHashMap<>();

    private Map<String, PrireRoEvent> events = new LinkedHashMap<>();

    private String landingEvent;

    private String publicAppCode;

    /**
     * The document, read from its file on the subscribing thread the first time, cached after.
     */
    public static Single<MeDoc> get() {
        return Single.fromCallable(MeDoc::load);
    }

    /**
     * The document once get() has loaded it, else null.
     */
    public static MeDoc getCachedMeDocument() {
        return cached;
    }

    private static synchronized MeDoc load() throws IOException {
        if (cached == null) {
            File file = file();
            cached = file.exists() ? ObjectMapperFactory.getObjectMapper().readValue(file, MeDoc.class) : new MeDoc();
        }
        return cached;
    }

    private static File file() {
        return new File(PrireRoApplication.getInstance().getFilesDir(), FILE_NAME);
    }

    public synchronized void save() throws IOException {
        ObjectMapperFactory.getObjectMapper().writeValue(file(), this);
    }

    public void saveAsync() {
        Completable.fromAction(this::save).subscribeOn(Schedulers.io()).subscribe(() -> { }, Timber::w);
    }

    public Map<String, PrireRoEvent> getEvents() {
        return events;
    }

    public PrireRoEvent getEvent(String actCode) {
        return events.get(actCode);
    }

    /**
     * Adds the event under its activation code, replacing an earlier install, and saves.
     */
    public Completable storeEvent(PrireRoEvent event) {
        return Completable.fromAction(() -> {
            events.put(event.getInfo().getActCode(), event);
            save();
        });
    }

    /**
     * Removes the event, deletes its database and saves.
     */
    public void removeEvent(PrireRoEvent event) throws IOException {
        events.values().remove(event);
        event.getEventDatabase().delete();
        save();
    }

    public Map<String, AccountType> getAccounts() {
        return accounts;
    }

    /**
     * Stores (or replaces) the email account and saves.
     */
    public Completable storeEmailAccount(String email, String token) {
        return Completable.fromAction(() -> {
            AccountType account = new AccountType();
            account.id = email;
            account.token = token;
            account.type = AccountType.Type.Email;
            accounts.put(email, account);
            save();
        });
    }

    public String getLandingEvent() {
        return landingEvent;
    }

    public void setLandingEvent(String landingEvent) {
        this.landingEvent = landingEvent;
    }

    public String getPublicAppCode() {
        return publicAppCode;
    }

    public void setPublicAppCode(String publicAppCode) {
        this.publicAppCode = publicAppCode;
    }

    /**
     * Stores (or replaces) the third-party login account, whose invitations come from endpoint
     * with these credentials, and saves in the background.
     */
    public void storeThirdPartyAccount(String id, String endpoint, Map<String, String> credentials) {
        AccountType account = new AccountType();
        account.id = id;
        account.endpoint = endpoint;
        account.credentials = credentials;
        account.type = AccountType.Type.ThirdPartyClient;
        accounts.put(id, account);
        saveAsync();
    }

    /**
     * An account whose invitations the event list loads: by id and token (Email, AccountLogin) or
     * from a third-party endpoint with credentials (ThirdPartyClient).
     */
    public static class AccountType {
        public String id;
        public String token;
        public String endpoint;
        public Map<String, String> credentials;
        public Type type;

        public Type getType() {
            return type;
        }

        public enum Type {
            Email, AccountLogin, ThirdPartyClient
        }
    }
}
