package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

/** Part of the Cloud Firestore replacement (see FirebaseFirestore): a document as it was when read. */
public class DocumentSnapshot {

    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Object get(String field) {
        // A dotted field name is looked up literally here, whereas Firestore follows it into
        // nested maps.
        return data != null ? data.get(field) : null;
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n != null ? n.longValue() : null;
    }

    public Double getDouble(String field) {
        Number n = (Number) get(field);
        return n != null ? n.doubleValue() : null;
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }
}
