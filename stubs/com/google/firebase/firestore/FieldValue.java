// Stand-in for Firebase Cloud Firestore's FieldValue: arrayUnion / arrayRemove, applied for real
// by DocumentReference.update of the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Offers only arrayUnion and arrayRemove; Firestore's FieldValue also has delete, increment and
 * serverTimestamp.
 */
public class FieldValue {

    private final boolean union;
    private final List<Object> elements;

    @SuppressWarnings("unchecked")
    private FieldValue(boolean union, Object[] elements) {
        this.union = union;
        this.elements = (List<Object>) FirebaseFirestore.normalize(elements);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(true, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(false, elements);
    }

    /** A field that is not an array is treated as an empty one, as Firestore does. */
    Object applyTo(Object current) {
        List<Object> list = new ArrayList<>();
        if (current instanceof List) {
            list.addAll((List<?>) current);
        }
        for (Object element : elements) {
            boolean present = false;
            for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
                if (FirebaseFirestore.same(it.next(), element)) {
                    present = true;
                    if (!union) {
                        it.remove();
                    }
                }
            }
            if (union && !present) {
                list.add(element);
            }
        }
        return list;
    }
}
