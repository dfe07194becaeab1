// Stand-in for Firebase Cloud Firestore's DocumentSnapshot: a copy of one document's fields as
// read from the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has no exists() or toObject(), which Firestore's DocumentSnapshot provides.
 */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new LinkedHashMap<>(data);
    }

    public String getId() {
        return id;
    }

    /** Null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }
}
