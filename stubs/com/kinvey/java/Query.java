// Stand-in for Kinvey's query (not served by any registry): equality, in, and, dotted paths, sorts,
// limit and skip, applied to the local backend's rows.
package com.kinvey.java;

import com.kinvey.java.query.AbstractQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters, sorts and pages rows in memory. A filter matches when the value at its path equals one
 * of the filter's values by string form, so 1 matches "1", unlike Kinvey's MongoDB-based server,
 * which tells numbers and strings apart.
 */
public class Query extends AbstractQuery {
    private final Map<String, Object> mFilter = new LinkedHashMap<>();
    private final Map<String, SortOrder> mSorts = new LinkedHashMap<>();
    private int mLimit;
    private int mSkip;

    public Query equals(String field, Object value) {
        mFilter.put(field, value);
        return this;
    }

    public Query in(String field, String[] values) {
        mFilter.put(field, Arrays.asList(values));
        return this;
    }

    public Query and(Query other) {
        mFilter.putAll(other.mFilter);
        return this;
    }

    public Query addSort(String field, SortOrder order) {
        mSorts.put(field, order);
        return this;
    }

    public Query setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public Query setSkip(int skip) {
        mSkip = skip;
        return this;
    }

    public Object get(String field) {
        return mFilter.get(field);
    }

    /** The matching rows, sorted and paged. */
    public <T extends Map<String, Object>> List<T> apply(List<T> rows) {
        List<T> out = new ArrayList<>();
        for (T row : rows) {
            if (matches(row)) {
                out.add(row);
            }
        }
        return page(out);
    }

    public <T extends Map<String, Object>> List<T> page(List<T> rows) {
        List<T> out = new ArrayList<>(rows);
        Collections.sort(out, (a, b) -> {
            for (Map.Entry<String, SortOrder> s : mSorts.entrySet()) {
                int c = compare(path(a, s.getKey()), path(b, s.getKey()));
                if (c != 0) {
                    return s.getValue() == SortOrder.ASC ? c : -c;
                }
            }
            return 0;
        });
        int from = Math.min(mSkip, out.size());
        int to = mLimit > 0 ? Math.min(from + mLimit, out.size()) : out.size();
        return new ArrayList<>(out.subList(from, to));
    }

    public boolean matches(Map<String, Object> row) {
        for (Map.Entry<String, Object> f : mFilter.entrySet()) {
            Object v = path(row, f.getKey());
            boolean hit = false;
            for (Object o : f.getValue() instanceof Collection ? (Collection<?>) f.getValue() : Collections.singleton(f.getValue())) {
                hit |= same(v, o);
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    /** Follows a dotted path such as "_kmd.ect" through nested objects. */
    public static Object path(Map<String, Object> row, String path) {
        Object v = row;
        for (String part : path.split("\\.")) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
        }
        return v;
    }

    public static boolean same(Object a, Object b) {
        return a == null ? b == null : b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
