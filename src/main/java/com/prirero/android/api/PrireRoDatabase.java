package com.prirero.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The document store of one event: JSON documents keyed by their "_id", kept in an SQLite file of
 * the app's databases folder.
 */
public class PrireRoDatabase {

    private static final ObjectMapper MAPPER = ObjectMapperFactory.getObjectMapper();

    private final String name;

    private SQLiteDatabase db;

    public PrireRoDatabase(String name) {
        this.name = name;
    }

    public static String generateDocumentId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private synchronized SQLiteDatabase db() {
        if (db == null) {
            db = PrireRoApplication.getInstance().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS docs (id TEXT PRIMARY KEY, json TEXT NOT NULL)");
        }
        return db;
    }

    /**
     * The document with this id, read as the given type; throws when there is none.
     */
    public <T> T get(Class<T> type, String id) throws DatabaseOperationException {
        try (Cursor cursor = db().rawQuery("SELECT json FROM docs WHERE id = ?", new String[]{id})) {
            if (!cursor.moveToFirst()) {
                throw new DatabaseOperationException("No document " + id, null);
            }
            return MAPPER.readValue(cursor.getString(0), type);
        } catch (DatabaseOperationException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseOperationException("Unable to read document " + id, e);
        }
    }

    /**
     * Stores the document under its "_id", replacing any document with that id; a document without
     * one gets a new id. Returns the id.
     */
    public String create(Map<String, Object> document) throws DatabaseOperationException {
        if (document.get("_id") == null) {
            document.put("_id", generateDocumentId());
        }
        String id = document.get("_id").toString();
        try {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("json", MAPPER.writeValueAsString(document));
            db().insertWithOnConflict("docs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return id;
        } catch (Exception e) {
            throw new DatabaseOperationException("Unable to store document " + id, e);
        }
    }

    /**
     * Every document whose top-level fields equal all the given values (all documents for an empty
     * map), in storage order.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> query(Map<String, ?> match) throws DatabaseOperationException {
        List<Map<String, Object>> documents = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT json FROM docs ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                Map<String, Object> document = MAPPER.readValue(cursor.getString(0), Map.class);
                boolean matches = true;
                for (Map.Entry<String, ?> field : match.entrySet()) {
                    matches &= Objects.equals(field.getValue(), document.get(field.getKey()));
                }
                if (matches) {
                    documents.add(document);
                }
            }
            return documents;
        } catch (Exception e) {
            throw new DatabaseOperationException("Unable to query documents", e);
        }
    }

    /**
     * Closes the database and deletes its file.
     */
    public synchronized void delete() {
        if (db != null) {
            db.close();
            db = null;
        }
        PrireRoApplication.getInstance().deleteDatabase(name);
    }
}
