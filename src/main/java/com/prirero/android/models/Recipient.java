package com.prirero.android.models;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;
import java.util.Map;

/**
 * A person offered as a message or meeting recipient. Its texts are the nav doc's mustache
 * templates rendered against the person's document: "title" for the suggestion row, "token" (else
 * the title) for the chip.
 */
public class Recipient {

    private final String id;

    private final Map<String, String> texts = new HashMap<>();

    public Recipient(Map<String, Object> data, Map<String, Object> mustacheTemplates) {
        id = CouchTyper.toString(data.get("_id"));
        RenderValues values = new RenderValues(data);
        for (Map.Entry<String, Object> template : mustacheTemplates.entrySet()) {
            texts.put(template.getKey(), MustacheHelper.execute((String) template.getValue(), values));
        }
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return texts.containsKey("token") ? texts.get("token") : toString();
    }

    @Override
    public String toString() {
        return texts.get("title");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Recipient && id.equals(((Recipient) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
