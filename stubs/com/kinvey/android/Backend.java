// Stand-in for the hosted Kinvey backend and its server-side logic (not served by any registry):
// one JSON array per collection in files/kinvey/<collection>.json, the signed-in user's id in
// kinvey/active_user, uploaded files in kinvey/blobs/. The "search" endpoint reads its place
// directory from the file named by the system property stubs.kinvey.places; an empty store is first
// filled from the file named by stubs.kinvey.seed ({"<collection>": [entities]}).
package com.kinvey.android;

import android.content.Context;
import android.net.Uri;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.common.io.Files;
import com.kinvey.java.Query;
import com.kinvey.java.model.FileMetaData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.kinvey.java.query.AbstractQuery.SortOrder.ASC;
import static com.kinvey.java.query.AbstractQuery.SortOrder.DESC;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every read, save, delete, sign-in and custom endpoint from local files on the calling
 * thread, with no network and no permission checks: rows come back and can be changed or deleted
 * whatever their _acl holds, whereas Kinvey's hosted service enforces entity ACLs and collection
 * permissions. Rows returned by find, get and save pass through view, which adds counts and flags
 * computed from the other collections.
 */
public class Backend {
    static final String USERS = "user";
    static final String FILES = "_files";
    private static final String POSTS = "posts";
    private static final String PLACES = "places";
    private static final String ECT = "_kmd.ect";
    private static final JsonFactory JSON = new GsonFactory();
    private static final Object LOCK = new Object();
    /** Collections that keep one row per user and the value of this key. */
    private static final Map<String, String> ONE_PER_USER = new HashMap<>();
    private static long sLastTime;
    private final File mDir;

    static {
        ONE_PER_USER.put("postLikes", "postId");
        ONE_PER_USER.put("bucketList", "placeId");
        ONE_PER_USER.put("ratings", "placeId");
    }

    Backend(Context context) {
        mDir = new File(context.getFilesDir(), "kinvey");
        synchronized (LOCK) {
            String seed = System.getProperty("stubs.kinvey.seed");
            if (mDir.mkdirs() && seed != null) {
                try {
                    GenericJson collections = JSON.fromString(Files.toString(new File(seed), UTF_8), GenericJson.class);
                    for (Map.Entry<String, Object> c : collections.entrySet()) {
                        for (Object entity : (List<?>) c.getValue()) {
                            save(c.getKey(), entity);
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static <T> T convert(Object from, Class<T> to) throws IOException {
        return JSON.fromString(JSON.toString(from), to);
    }

    private static List<GenericJson> read(File file) throws IOException {
        return new ArrayList<>(JSON.createJsonParser(Files.toString(file, UTF_8)).parseArrayAndClose(ArrayList.class, GenericJson.class));
    }

    private List<GenericJson> load(String collection) throws IOException {
        File file = new File(mDir, collection + ".json");
        return file.exists() ? read(file) : new ArrayList<GenericJson>();
    }

    private void store(String collection, List<GenericJson> rows) throws IOException {
        File tmp = new File(mDir, collection + ".tmp");
        Files.write(JSON.toString(rows), tmp, UTF_8);
        if (!tmp.renameTo(new File(mDir, collection + ".json"))) {
            throw new IOException("Cannot write " + collection);
        }
    }

    private String userId() throws IOException {
        File file = new File(mDir, "active_user");
        return file.exists() ? Files.toString(file, UTF_8) : null;
    }

    GenericJson activeUser() throws IOException {
        String id = userId();
        return id == null ? null : byId(load(USERS), id);
    }

    /** Finds or creates the user of this social identity and keeps the sign-in. */
    void login(String provider, String accessToken) throws IOException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IOException("No " + provider + " access token");
        }
        synchronized (LOCK) {
            // Any non-empty token is accepted without asking the provider, and users are matched
            // on the stored token string, unlike Kinvey, which verifies the token with Google or
            // Facebook; so a new token for the same person signs in as a new user.
            List<GenericJson> found = new Query().equals("_socialIdentity." + provider + ".access_token", accessToken).apply(load(USERS));
            GenericJson user = found.isEmpty() ? null : found.get(0);
            if (user == null) {
                user = map("username", newId());
                user.put("_socialIdentity", map(provider, map("access_token", accessToken)));
                user = save(USERS, user);
            }
            Files.write((String) user.get("_id"), new File(mDir, "active_user"), UTF_8);
        }
    }

    public List<GenericJson> find(String collection, Query query) throws IOException {
        List<GenericJson> rows = load(collection);
        if (PLACES.equals(collection) && query.get("userId") != null) {
            // A user's bucket list (wouldGo true) or the places they rated (false), newest first.
            boolean wouldGo = Boolean.parseBoolean(String.valueOf(query.get("wouldGo")));
            List<GenericJson> places = new ArrayList<>();
            for (GenericJson link : new Query().equals("userId", query.get("userId")).addSort(ECT, DESC).apply(load(wouldGo ? "bucketList" : "ratings"))) {
                GenericJson place = byId(rows, link.get("placeId"));
                if (place != null) {
                    places.add(place);
                }
            }
            return view(collection, query.page(places));
        }
        return view(collection, query.apply(rows));
    }

    public List<GenericJson> get(String collection, String[] ids) throws IOException {
        List<GenericJson> rows = load(collection);
        List<GenericJson> found = new ArrayList<>();
        for (String id : ids) {
            GenericJson row = byId(rows, id);
            if (row != null) {
                found.add(row);
            }
        }
        return view(collection, found);
    }

    /** Inserts or replaces (same _id, or same user and key where one row per user is kept). */
    public GenericJson save(String collection, Object entity) throws IOException {
        GenericJson row = convert(entity, GenericJson.class);
        synchronized (LOCK) {
            String me = userId();
            String key = ONE_PER_USER.get(collection);
            if (key != null && row.get("userId") == null) {
                row.put("userId", me);
            }
            Query same = key == null || row.get("_id") != null ? new Query().equals("_id", row.get("_id"))
                    : new Query().equals("userId", row.get("userId")).equals(key, row.get(key));
            List<GenericJson> rows = load(collection);
            int at = -1;
            for (int i = 0; i < rows.size(); i++) {
                if (same.matches(rows.get(i))) {
                    at = i;
                }
            }
            GenericJson old = at < 0 ? null : rows.get(at);
            if (old != null) {
                row.put("_id", old.get("_id"));
            } else if (row.get("_id") == null) {
                row.put("_id", newId());
            }
            if (USERS.equals(collection) && row.get("username") == null) {
                row.put("username", old != null ? old.get("username") : newId());
            }
            if (row.get("_acl") == null) {
                row.put("_acl", old != null ? old.get("_acl") : map("creator", me != null ? me : row.get("_id")));
            }
            Object created = Query.path(row, ECT) != null ? Query.path(row, ECT) : old != null ? Query.path(old, ECT) : null;
            String now = now();
            GenericJson kmd = map("ect", created != null ? created : now);
            kmd.put("lmt", now);
            row.put("_kmd", kmd);
            if (old == null) {
                rows.add(row);
            } else {
                rows.set(at, row);
            }
            store(collection, rows);
        }
        return view(collection, new ArrayList<>(Collections.singletonList(row))).get(0);
    }

    public int delete(String collection, Query query) throws IOException {
        synchronized (LOCK) {
            List<GenericJson> rows = load(collection);
            List<GenericJson> gone = query.apply(rows);
            rows.removeAll(gone);
            store(collection, rows);
            return gone.size();
        }
    }

    /** Adds what the server computes when posts, places and ratings are read. */
    private List<GenericJson> view(String collection, List<GenericJson> rows) throws IOException {
        String me = userId();
        if (POSTS.equals(collection)) {
            List<GenericJson> likes = load("postLikes");
            List<GenericJson> comments = load("comments");
            List<GenericJson> users = load(USERS);
            List<GenericJson> places = load(PLACES);
            for (GenericJson post : rows) {
                Object id = post.get("_id");
                GenericJson author = byId(users, post.get("author"));
                GenericJson place = byId(places, post.get("placeId"));
                post.put("postId", id);
                post.put("userId", post.get("author"));
                post.put("created", Query.path(post, ECT));
                if (author != null) {
                    post.put("userName", (str(author.get("first_name")) + " " + str(author.get("last_name"))).trim());
                    post.put("userImageUrl", imageUrl(author));
                }
                if (place != null) {
                    post.put("placeName", place.get("name"));
                }
                List<GenericJson> postLikes = new Query().equals("postId", id).apply(likes);
                post.put("likeCount", postLikes.size());
                post.put("liked", !new Query().equals("userId", me).apply(postLikes).isEmpty());
                post.put("commentCount", new Query().equals("postId", id).apply(comments).size());
            }
        } else if (PLACES.equals(collection)) {
            List<GenericJson> bucketList = load("bucketList");
            List<GenericJson> ratings = load("ratings");
            for (GenericJson place : rows) {
                Query mine = new Query().equals("userId", me).equals("placeId", place.get("_id"));
                List<GenericJson> rated = mine.apply(ratings);
                GenericJson rating = rated.isEmpty() ? map("placeId", place.get("_id")) : rated.get(0);
                if (rated.isEmpty()) {
                    rating.put("userId", me);
                    rating.put("userRating", 0);
                    rating.put("wouldGoBack", false);
                }
                place.put("wouldGo", !mine.apply(bucketList).isEmpty());
                place.put("placeRating", rate(rating, ratings, !rated.isEmpty()));
            }
        } else if ("ratings".equals(collection)) {
            List<GenericJson> ratings = load("ratings");
            for (GenericJson rating : rows) {
                rate(rating, ratings, true);
            }
        }
        return rows;
    }

    private static GenericJson rate(GenericJson rating, List<GenericJson> ratings, boolean rated) {
        List<GenericJson> all = new Query().equals("placeId", rating.get("placeId")).apply(ratings);
        rating.put("userRated", rated);
        rating.put("ratingCount", all.size());
        rating.put("wouldGoBackCount", new Query().equals("wouldGoBack", true).apply(all).size());
        return rating;
    }

    private static String imageUrl(GenericJson user) {
        if (user.get("image_url") != null) {
            return (String) user.get("image_url");
        } else if (user.get("facebook_id") != null) {
            return "https://graph.facebook.com/" + user.get("facebook_id") + "/picture?width=%d&height=%d";
        }
        return user.get("google_plus_id") == null ? null : "https://plus.google.com/s2/photos/profile/" + user.get("google_plus_id") + "?sz=%d";
    }

    @SuppressWarnings("unchecked")
    GenericJson endpoint(String name, Object args) throws IOException {
        GenericJson in = convert(args, GenericJson.class);
        switch (name) {
            case "feedV2":
                return map("postIds", feed((Map<String, Object>) in.get("filters")));
            case "search":
                return map("kinveySearchResults", search(in));
            case "images":
                return map("imageUrls", images(in));
            default:
                throw new IOException("No custom endpoint " + name);
        }
    }

    /** Ids of the matching posts: the newest "limit" of them (all for limit <= 0), oldest first. */
    private List<Object> feed(Map<String, Object> filters) throws IOException {
        List<GenericJson> places = load(PLACES);
        Map<String, Object> near = (Map<String, Object>) Query.path(filters, "location.near");
        Object after = Query.path(filters, "date.greaterThan");
        Object before = Query.path(filters, "date.lessThan");
        List<Object> ids = new ArrayList<>();
        for (GenericJson post : new Query().addSort(ECT, ASC).apply(load(POSTS))) {
            GenericJson place = byId(places, post.get("placeId"));
            long created = time(Query.path(post, ECT));
            if (among(filters.get("places"), post.get("placeId")) && among(filters.get("user"), post.get("author"))
                    && (near == null || place != null && distance(near.get("lat"), near.get("lng"), place) <= num(near.get("maxDistance")))
                    && (after == null || created > time(after)) && (before == null || created < time(before))) {
                ids.add(post.get("_id"));
            }
        }
        int limit = filters.get("limit") == null ? 0 : (int) num(filters.get("limit"));
        return limit > 0 && ids.size() > limit ? ids.subList(ids.size() - limit, ids.size()) : ids;
    }

    /** Stored and directory places within the radius whose name holds the keyword, nearest first. */
    private List<Object> search(GenericJson args) throws IOException {
        String keyword = str(args.get("keyword")).toLowerCase(Locale.ROOT);
        List<GenericJson> stored = load(PLACES);
        Map<Object, GenericJson> all = new LinkedHashMap<>();
        for (GenericJson place : read(new File(System.getProperty("stubs.kinvey.places", "stubs/data/places.json")))) {
            all.put(place.get("_id"), place);
        }
        for (GenericJson place : stored) {
            all.put(place.get("_id"), place);
        }
        List<GenericJson> hits = new ArrayList<>();
        for (GenericJson place : all.values()) {
            if (distance(args.get("lat"), args.get("lng"), place) <= num(args.get("radius"))
                    && str(place.get("name")).toLowerCase(Locale.ROOT).contains(keyword)) {
                hits.add(place);
            }
        }
        Collections.sort(hits, (a, b) -> Double.compare(distance(args.get("lat"), args.get("lng"), a), distance(args.get("lat"), args.get("lng"), b)));
        List<Object> ids = new ArrayList<>();
        for (GenericJson place : hits) {
            if (byId(stored, place.get("_id")) == null) {
                save(PLACES, place);
            }
            ids.add(place.get("_id"));
        }
        return ids;
    }

    /** Image URLs of a place's ("place") or an author's posts, newest post first. */
    private List<Object> images(GenericJson args) throws IOException {
        List<Object> urls = new ArrayList<>();
        String key = "place".equals(args.get("type")) ? "placeId" : "author";
        for (GenericJson post : new Query().equals(key, args.get("typeId")).addSort(ECT, DESC).apply(load(POSTS))) {
            if (post.get("images") != null) {
                urls.addAll((List<?>) post.get("images"));
            }
        }
        return urls;
    }

    /** Copies the file into the store and fills in its id and download URL. */
    void upload(FileMetaData metaData, File file) throws IOException {
        File copy = new File(new File(mDir, "blobs"), newId() + "-" + file.getName());
        copy.getParentFile().mkdirs();
        Files.copy(file, copy);
        metaData.put("_downloadURL", Uri.fromFile(copy).toString());
        metaData.putAll(save(FILES, metaData));
    }

    private static GenericJson byId(List<GenericJson> rows, Object id) {
        for (GenericJson row : rows) {
            if (Query.same(row.get("_id"), id)) {
                return row;
            }
        }
        return null;
    }

    private static boolean among(Object values, Object value) {
        return values == null || ((Collection<?>) values).isEmpty() || ((Collection<?>) values).contains(value);
    }

    private static double distance(Object lat, Object lng, Map<String, Object> place) {
        double lat1 = Math.toRadians(num(lat));
        double lat2 = Math.toRadians(num(place.get("lat")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(num(place.get("lng")) - num(lng));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double num(Object value) {
        return ((Number) value).doubleValue();
    }

    private static long time(Object iso) {
        return DateTime.parseRfc3339(String.valueOf(iso)).getValue();
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static GenericJson map(String key, Object value) {
        GenericJson map = new GenericJson();
        map.put(key, value);
        return map;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** ISO time in UTC, strictly increasing so that creation order is kept. */
    private static synchronized String now() {
        sLastTime = Math.max(System.currentTimeMillis(), sLastTime + 1);
        return new DateTime(false, sLastTime, 0).toStringRfc3339();
    }
}
