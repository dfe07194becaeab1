// Stand-in for Firebase Cloud Firestore's Query: equality filters over one collection of the
// in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Supports only whereEqualTo and get; a dotted field name matches one literal key, where Firestore
 * reads it as a path into nested maps.
 */
public class Query {

    final String collection;
    private final List<Object[]> filters;

    Query(String collection, List<Object[]> filters) {
        this.collection = collection;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, FirebaseFirestore.normalize(value)});
        return new Query(collection, more);
    }

    /** The matching documents, ordered by id as Firestore orders them. */
    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.async(new FirebaseFirestore.Work<QuerySnapshot>() {
            @Override
            public QuerySnapshot run() {
                List<QueryDocumentSnapshot> found = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> doc : FirebaseFirestore.docs(collection).entrySet()) {
                    if (matches(doc.getValue())) {
                        found.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
                    }
                }
                return new QuerySnapshot(found);
            }
        });
    }

    private boolean matches(Map<String, Object> fields) {
        for (Object[] filter : filters) {
            String field = (String) filter[0];
            if (!fields.containsKey(field) || !FirebaseFirestore.same(fields.get(field), filter[1])) {
                return false;
            }
        }
        return true;
    }
}
