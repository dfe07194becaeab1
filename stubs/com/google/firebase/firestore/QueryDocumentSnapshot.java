// Stand-in for Firebase Cloud Firestore's QueryDocumentSnapshot: a document (always existing)
// found by a query on the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
