// Stand-in for Firebase Cloud Firestore's SetOptions: merge(), applied by DocumentReference.set of
// the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

public final class SetOptions {

    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
