// Stand-in for Firebase Cloud Firestore's CollectionReference: a collection of the in-process
// store (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(String name) {
        super(name, new ArrayList<Object[]>());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(collection, id);
    }

    /** Stores a Map or a POJO (its public fields) as a new document with a random id. */
    public Task<DocumentReference> add(Object data) {
        final DocumentReference ref = document(FirebaseFirestore.newId());
        // A POJO is read through its public fields only, where Firestore also reads its getters.
        final Map<String, Object> fields = FirebaseFirestore.toFields(data);
        return FirebaseFirestore.async(new FirebaseFirestore.Work<DocumentReference>() {
            @Override
            public DocumentReference run() {
                FirebaseFirestore.docs(collection).put(ref.getId(), fields);
                return ref;
            }
        });
    }
}
