// Part of the stand-in for Firebase Realtime Database: the one in-memory tree of the process
// (nested maps of String, Long, Double and Boolean leaves), its listeners, push ids and the
// conversion of maps, numbers and POJOs (public fields and getters/setters) to and from the tree.
// Listener callbacks are posted to the main looper, as the real SDK delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
final class MemoryTree {

    /** Keys that are 32-bit integers come first, in numeric order; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static final MemoryTree INSTANCE = new MemoryTree();

    private final Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static MemoryTree get() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- listeners

    synchronized void attach(Query query, Object listener) {
        Registration reg = new Registration(query, listener);
        reg.last = query.view(at(root, query.path));
        registrations.add(reg);
        raise(reg, null, reg.last);
    }

    synchronized void readOnce(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(query.key(), query.view(at(root, query.path)));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void detach(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration reg = it.next();
            if (reg.listener == listener && reg.query.sameSpec(query)) {
                reg.active = false;
                it.remove();
            }
        }
    }

    /** Posts the events that take a listener from what it saw (before) to what it sees now. */
    private void raise(final Registration reg, Object before, Object now) {
        final String key = reg.query.key();
        if (reg.listener instanceof ValueEventListener) {
            final ValueEventListener l = (ValueEventListener) reg.listener;
            final DataSnapshot snapshot = new DataSnapshot(key, now);
            post(new Runnable() {
                @Override
                public void run() {
                    if (reg.active) l.onDataChange(snapshot);
                }
            });
            return;
        }
        final ChildEventListener l = (ChildEventListener) reg.listener;
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new LinkedHashMap<String, Object>();
        Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : new LinkedHashMap<String, Object>();
        final List<Runnable> events = new ArrayList<>();
        for (final Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                events.add(new Runnable() {
                    public void run() {
                        l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                    }
                });
            }
        }
        List<String> oldCommon = new ArrayList<>();
        for (String k : old.keySet()) if (cur.containsKey(k)) oldCommon.add(k);
        List<String> curCommon = new ArrayList<>();
        String prev = null;
        for (final Map.Entry<String, Object> e : cur.entrySet()) {
            final String prevKey = prev;
            final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            prev = e.getKey();
            if (!old.containsKey(e.getKey())) {
                events.add(new Runnable() {
                    public void run() {
                        l.onChildAdded(snapshot, prevKey);
                    }
                });
                continue;
            }
            curCommon.add(e.getKey());
            if (e.getValue().equals(old.get(e.getKey()))) continue;
            // The real SDK raises all removals first, then additions, then moves, then changes;
            // here additions, changes and moves are queued together in child order after the
            // removals.
            events.add(new Runnable() {
                public void run() {
                    l.onChildChanged(snapshot, prevKey);
                }
            });
            // A changed child whose place among the surviving children changed has moved.
            int i = oldCommon.indexOf(e.getKey());
            String oldBefore = i > 0 ? oldCommon.get(i - 1) : null;
            String curBefore = curCommon.size() > 1 ? curCommon.get(curCommon.size() - 2) : null;
            if (oldBefore == null ? curBefore != null : !oldBefore.equals(curBefore)) {
                events.add(new Runnable() {
                    public void run() {
                        l.onChildMoved(snapshot, prevKey);
                    }
                });
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Runnable r : events) {
                    if (reg.active) r.run();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---------------------------------------------------------------- writes

    /** Applies absolute path -> tree value (null removes), then raises every listener whose data changed. */
    synchronized void write(Map<String, Object> writes) {
        // Overlapping paths in one update are applied in map order here, so a later entry wins;
        // the real SDK rejects an update in which one path is an ancestor of another.
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        for (Registration reg : new ArrayList<>(registrations)) {
            boolean touched = false;
            for (String p : writes.keySet()) touched |= overlaps(p, reg.query.path);
            if (!touched) continue;
            Object now = reg.query.view(at(root, reg.query.path));
            Object before = reg.last;
            if (now == null ? before == null : now.equals(before)) continue;
            reg.last = now;
            raise(reg, before, now);
        }
    }

    private void put(String path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            // A plain value written at the root is dropped, leaving the database empty; the real
            // database keeps a leaf value at the root.
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        String[] parts = path.split("/");
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            chain.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value != null) {
            node.put(parts[parts.length - 1], value);
            return;
        }
        node.remove(parts[parts.length - 1]);
        // A location with no children no longer exists: drop emptied parents.
        for (int i = parts.length - 2; i >= 0 && node.isEmpty(); i--) {
            node = chain.get(i);
            node.remove(parts[i]);
        }
    }

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // ---------------------------------------------------------------- paths and values

    static String join(String base, String child) {
        StringBuilder sb = new StringBuilder(base);
        for (String part : child.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    static Object at(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String part : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** Order of child values: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 2) return Boolean.compare((Boolean) a, (Boolean) b);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 1;
        if (v instanceof Boolean) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static Integer asInt(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(s);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Turns a written value into tree form: maps, Strings, Longs, Doubles, Booleans; null when empty. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
            }
            return ((Number) v).longValue();
        }
        // Lists and arrays are rejected here; the real SDK stores them as children keyed 0, 1, 2
        // and so on.
        if (v instanceof Iterable || v.getClass().isArray()) {
            throw new IllegalArgumentException("Lists and arrays are not supported here: " + v.getClass().getName());
        }
        Map<String, Object> out = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object t = toTree(e.getValue());
                // Any key is turned into a string here; the real SDK throws for maps with
                // non-string keys.
                if (t != null) out.put(String.valueOf(e.getKey()), t);
            }
        } else {
            try {
                for (Method m : v.getClass().getMethods()) {
                    String prop = property(m);
                    if (prop == null) continue;
                    Object t = toTree(m.invoke(v));
                    if (t != null) out.put(prop, t);
                }
                for (Field f : v.getClass().getFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                    Object t = toTree(f.get(v));
                    if (t != null) out.put(f.getName(), t);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static String property(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) return null;
        String n = m.getName();
        int cut = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
        if (cut == 0 || n.length() == cut) return null;
        return Character.toLowerCase(n.charAt(cut)) + n.substring(cut + 1);
    }

    /** Reads a tree value back as the given type: plain values, maps, or a POJO. */
    static Object fromTree(Object v, Class<?> type) {
        if (v == null) return null;
        if (type == Object.class || Map.class.isAssignableFrom(type)) {
            if (!(v instanceof Map)) return v;
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), fromTree(e.getValue(), Object.class));
            }
            return out;
        }
        if (type == String.class || type == Boolean.class || type == boolean.class) {
            if (type == String.class ? v instanceof String : v instanceof Boolean) return v;
            // Conversion failures here and below throw IllegalStateException, where the real SDK
            // throws DatabaseException.
            throw new IllegalStateException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            if (!(v instanceof Number)) {
                throw new IllegalStateException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
            }
            Number n = (Number) v;
            // Out-of-range numbers wrap or truncate silently here, for example a Long above
            // Integer.MAX_VALUE read as int; the real mapper throws instead.
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            return n;
        }
        if (!(v instanceof Map)) {
            throw new IllegalStateException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
        }
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object pojo = c.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                String k = e.getKey();
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (m.getName().equals("set" + Character.toUpperCase(k.charAt(0)) + k.substring(1))
                            && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                        setter = m;
                    }
                }
                if (setter != null) {
                    setter.invoke(pojo, fromTree(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = type.getField(k);
                    if (!Modifier.isStatic(f.getModifiers())) f.set(pojo, fromTree(e.getValue(), f.getType()));
                } catch (NoSuchFieldException ignored) {
                    // No property by that name: the value is left out, as the real SDK does.
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not deserialize to " + type.getName(), e);
        }
    }

    // ---------------------------------------------------------------- push ids

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    /** 20 characters: 8 of time then 12 random, so later pushes sort after earlier ones. */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }
}
