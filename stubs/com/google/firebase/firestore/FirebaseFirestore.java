// Stand-in for Firebase Cloud Firestore: an in-process document store (collection -> document id
// -> fields). It starts from the JSON seed file that the system property "firestore.seed" names
// ({collection: {id: {field: value}}}), if any. Tasks complete on the main thread, like the real
// asynchronous API. Test hook: reset().
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    /**
     * Documents live only in this process's memory and are lost when it ends, unlike Firestore,
     * which keeps them on its servers.
     */
    private static final Map<String, Map<String, Map<String, Object>>> STORE = new TreeMap<>();
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        reset();
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /**
     * Any name is taken as one literal key, where Firestore rejects an empty or non-collection
     * path and treats slashes as path separators.
     */
    public CollectionReference collection(String name) {
        return new CollectionReference(name);
    }

    /** Test hook: drops every document, then loads the seed file "firestore.seed" names, if set. */
    public static void reset() {
        synchronized (STORE) {
            STORE.clear();
        }
        String seed = System.getProperty("firestore.seed");
        if (seed != null && seed.length() > 0) {
            loadSeed(seed);
        }
    }

    /** Adds (or replaces) the documents of a seed file. */
    private static void loadSeed(String path) {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            Map<String, Map<String, Map<String, Object>>> seed = new GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {
                    }.getType());
            synchronized (STORE) {
                for (Map.Entry<String, Map<String, Map<String, Object>>> c : seed.entrySet()) {
                    for (Map.Entry<String, Map<String, Object>> d : c.getValue().entrySet()) {
                        docs(c.getKey()).put(d.getKey(), toFields(d.getValue()));
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read Firestore seed " + path, e);
        }
    }

    /** The documents of a collection; call while holding the store lock (inside async work). */
    static Map<String, Map<String, Object>> docs(String collection) {
        Map<String, Map<String, Object>> docs = STORE.get(collection);
        if (docs == null) {
            docs = new TreeMap<>();
            STORE.put(collection, docs);
        }
        return docs;
    }

    interface Work<T> {
        T run() throws Exception;
    }

    /** Runs the work on the main thread under the store lock and completes the task with it. */
    static <T> Task<T> async(final Work<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    synchronized (STORE) {
                        result = work.run();
                    }
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toFields(Object data) {
        return (Map<String, Object>) normalize(data);
    }

    /** Firestore's value types: whole numbers as Long, other numbers as Double, lists, maps; a POJO
     *  becomes a map of its public fields. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long
                || v instanceof Double || v instanceof FieldValue) {
            return v;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Keys that are not strings are turned into strings, where Firestore rejects maps
                // with non-string keys.
                map.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            }
            return map;
        }
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                list.add(normalize(o));
            }
            return list;
        }
        // Arrays become lists here, where Firestore's mapper rejects arrays and asks for Lists.
        if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(normalize(Array.get(v, i)));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            // Only public instance fields are read, where Firestore also uses getters and writes
            // an enum by its name; here an enum without public instance fields becomes an empty
            // map.
            for (Field f : v.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    map.put(f.getName(), normalize(f.get(v)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + v.getClass().getName(), e);
        }
        return map;
    }

    /** Equality as Firestore compares values: numbers by value (1, 1L and 1.0 alike). */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
