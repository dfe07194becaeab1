// Stand-in for Firebase Cloud Firestore's DocumentReference: one document of the in-process store
// (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Succeeds for a missing document too, with a snapshot that does not exist. */
    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.async(new FirebaseFirestore.Work<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot run() {
                return new DocumentSnapshot(id, FirebaseFirestore.docs(collection).get(id));
            }
        });
    }

    /** With merge(): creates the document when missing and sets the given fields only (a
     *  FieldValue is applied to the current value). */
    public Task<Void> set(Object data, SetOptions options) {
        // The options are never read, so every call merges as SetOptions.merge() would, and a
        // nested map replaces the stored one whole, where Firestore merges nested maps field by
        // field.
        final Map<String, Object> fields = FirebaseFirestore.toFields(data);
        return FirebaseFirestore.async(new FirebaseFirestore.Work<Void>() {
            @Override
            public Void run() {
                Map<String, Object> current = FirebaseFirestore.docs(collection).get(id);
                Map<String, Object> merged = current == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(current);
                for (Map.Entry<String, Object> e : fields.entrySet()) {
                    merged.put(e.getKey(), e.getValue() instanceof FieldValue
                            ? ((FieldValue) e.getValue()).applyTo(merged.get(e.getKey())) : e.getValue());
                }
                FirebaseFirestore.docs(collection).put(id, merged);
                return null;
            }
        });
    }

    /** Sets one field (a FieldValue is applied to the current value); fails on a missing document. */
    public Task<Void> update(final String field, Object value) {
        final Object newValue = FirebaseFirestore.normalize(value);
        return FirebaseFirestore.async(new FirebaseFirestore.Work<Void>() {
            @Override
            public Void run() throws FirebaseException {
                Map<String, Object> fields = FirebaseFirestore.docs(collection).get(id);
                if (fields == null) {
                    throw new FirebaseException("No document " + collection + "/" + id);
                }
                Map<String, Object> updated = new LinkedHashMap<>(fields);
                // A dotted field name is stored as one literal key, where Firestore's update
                // treats it as a path into nested maps.
                updated.put(field, newValue instanceof FieldValue
                        ? ((FieldValue) newValue).applyTo(fields.get(field)) : newValue);
                FirebaseFirestore.docs(collection).put(id, updated);
                return null;
            }
        });
    }
}
