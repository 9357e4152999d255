// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): a read of one
// location, optionally ordered by a child, filtered by equalTo and cut by limitToLast.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Query {

    final String path;
    final String orderBy;   // child path, or null for key order
    final Object equalTo;   // null for no filter
    final int limitLast;    // -1 for no limit

    Query(String path, String orderBy, Object equalTo, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limitLast = limitLast;
    }

    /**
     * The real SDK throws IllegalArgumentException when a query that already has an ordering is
     * ordered again; this stub lets a later orderByChild replace the earlier one.
     */
    public Query orderByChild(String childPath) {
        return new Query(path, MemoryTree.join("", childPath), equalTo, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limitLast);
    }

    /**
     * The real SDK throws IllegalArgumentException for a limit of zero or less. This stub takes
     * any value: a negative one means no limit, and zero leaves no children, so view gives null.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, equalTo, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.get().attach(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.get().readOnce(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        MemoryTree.get().attach(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.get().detach(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        MemoryTree.get().detach(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    boolean sameSpec(Query q) {
        return path.equals(q.path) && eq(orderBy, q.orderBy) && eq(equalTo, q.equalTo) && limitLast == q.limitLast;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** What this query sees of the given node (a copy): ordered, filtered and limited children. */
    Object view(Object node) {
        if (orderBy == null && equalTo == null && limitLast < 0) {
            return MemoryTree.copy(node);
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> items = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(items, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = orderBy == null ? 0 : MemoryTree.compareValues(sortValue(a), sortValue(b));
                return c != 0 ? c : MemoryTree.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (equalTo != null) {
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> e : items) {
                if (equalTo.equals(orderBy == null ? e.getKey() : sortValue(e))) {
                    kept.add(e);
                }
            }
            items = kept;
        }
        if (limitLast >= 0 && items.size() > limitLast) {
            items = items.subList(items.size() - limitLast, items.size());
        }
        if (items.isEmpty()) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : items) {
            out.put(e.getKey(), MemoryTree.copy(e.getValue()));
        }
        return out;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        return MemoryTree.at(e.getValue(), orderBy);
    }
}
