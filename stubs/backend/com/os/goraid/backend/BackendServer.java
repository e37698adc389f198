// Working replacement of the app's REST backend, which can't be had here (named in the README).
package com.os.goraid.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's REST backend: POST /webservices/&lt;endpoint&gt; with JSON
 * bodies, answers {"response":{status,message,data}}; state in memory, gyms/groups/banners/images from the seed file.
 */
public class BackendServer {
    public static class User {
        public String id, email, firstName = "", lastName = "", image = "", token;
        public boolean notify = true, purchased;
        public Double lat, lng;
        public Set<String> friends = new LinkedHashSet<>();
    }
    public static class Gym { public String id, name, team, url; public double lat, lng; public int seen; Raid raid; }
    public static class Raid {
        public String id, gymId, ownerId = "", level = "", boss = "", cp = "", image = "";
        public long start, end;
        public Set<String> members = new LinkedHashSet<>();
    }
    public static class Req { public String id, from, to, raidId, status = "pending"; }
    public static class Note { public String id, to, from, type, message, raidId, requestId, groupId = ""; public boolean read; public long created; }
    public static class Group { public String id, city, title, description, icon, created; public List<String> members = new ArrayList<>(); }
    public static class Banner { public String id, title, image, url; public int clicks; }
    static class Seed { Map<String, String> images; List<Gym> gyms; List<Group> groups; List<Banner> banners; }
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    public static final String SEED = "stubs/backend/seed.json";
    static final double NEAR_KM = 10;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Raid> raids = new LinkedHashMap<>();
    public final List<Req> friendRequests = new ArrayList<>(), raidRequests = new ArrayList<>();
    public final List<Note> notes = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<Gym> gyms;
    public final List<Group> groups;
    public final List<Banner> banners;
    public final long t0 = System.currentTimeMillis();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private int seq = 100;

    public static BackendServer start(int port) throws IOException { return start(port, SEED); }

    public static BackendServer start(int port, String seedPath) throws IOException { return new BackendServer(port, seedPath); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : SEED).baseUrl());
    }

    BackendServer(int port, String seedPath) throws IOException {
        Seed s = gson.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8), Seed.class);
        gyms = s.gyms;
        groups = s.groups;
        banners = s.banners;
        for (Map.Entry<String, String> e : s.images.entrySet()) images.put(e.getKey(), png(e.getValue()));
        for (Gym g : gyms) {
            Raid r = g.raid;
            if (r == null) continue;
            r.id = next();
            r.gymId = g.id;
            r.start = t0 + r.start * 60000;
            r.end = t0 + r.end * 60000;
            raids.put(r.id, r);
            g.raid = null;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/webservices/", this::handle);
        http.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/webservices/"; }

    public void stop() { http.stop(0); }

    private synchronized void handle(HttpExchange x) throws IOException {
        String ep = x.getRequestURI().getPath().substring("/webservices/".length());
        byte[] in = read(x.getRequestBody()), out;
        String type = "application/json; charset=utf-8";
        if (ep.startsWith("images/")) {
            out = images.get(ep.substring(7));
            type = URLConnection.guessContentTypeFromName(ep);
        } else {
            Map<String, Object> r;
            try {
                JsonObject q = ep.equals("update_profile") ? multipart(x.getRequestHeaders().getFirst("Content-Type"), in)
                        : gson.fromJson(new String(in, UTF_8), JsonObject.class);
                r = call(ep, q == null ? new JsonObject() : q);
            } catch (RuntimeException e) {
                r = m("status", 0, "message", e instanceof Fail ? e.getMessage() : e.toString());
            }
            out = r == null ? null : gson.toJson(m("response", r)).getBytes(UTF_8);
        }
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
    }

    Map<String, Object> call(String ep, JsonObject q) {
        switch (ep) {
            case "social_login": return login(q);
            case "logout": {
                User u = users.get(s(q, "user_id"));
                if (u == null) throw new Fail("User Not Available");
                u.token = null;
                return ok("Logged out successfully.", null);
            }
            case "update_profile": return updateProfile(auth(q), q);
            case "find_gyms": return findGyms(auth(q), q);
            case "create_raid": return createRaid(auth(q), q);
            case "squad_list": {
                User u = auth(q);
                return ok("Squads found.", squads(u, r -> r.members.contains(u.id) || r.ownerId.equals(u.id)));
            }
            case "avail_squad_list": {
                User u = auth(q);
                long now = System.currentTimeMillis();
                return ok("Squads found.", squads(u, r -> r.end > now && !r.members.contains(u.id) && !r.ownerId.equals(u.id)));
            }
            case "join_raid": return joinRaid(auth(q), q);
            case "raid_request": return raidRequest(auth(q), q);
            case "raids_request_list": return raidsRequestList(auth(q));
            case "raid_request_process": return raidRequestProcess(auth(q), q);
            case "user_list_raid": return userListRaid(auth(q), q);
            case "user_list": {
                User u = auth(q);
                List<Object> l = new ArrayList<>();
                for (User o : users.values()) if (o != u) l.add(person(o, u));
                return ok("Users found.", l);
            }
            case "friend_request": return friendRequest(auth(q), q);
            case "friend_request_list": {
                User u = auth(q);
                List<Object> l = new ArrayList<>();
                for (Req x : friendRequests) if (x.to.equals(u.id) && x.status.equals("pending")) {
                    User f = users.get(x.from);
                    l.add(m("request_id", x.id, "user_id", f.id, "first_name", f.firstName, "last_name", f.lastName, "image", f.image));
                }
                return ok("Requests found.", l);
            }
            case "friend_request_process": {
                User u = auth(q);
                Req x = process(friendRequests, u, q);
                if (x.status.equals("rejected")) return ok("Friend request rejected successfully", null);
                u.friends.add(x.from);
                users.get(x.from).friends.add(u.id);
                note(x.from, u, "friendRequestAccpted", name(u) + " accepted your buddy request", "", x.id);
                return ok("Friend request accepted successfully", null);
            }
            case "profile_view": return profileView(auth(q), q);
            case "notification_list": return notificationList(auth(q));
            case "read_notification": {
                User u = auth(q);
                for (Note n : notes) if (n.id.equals(s(q, "notification_id")) && n.to.equals(u.id)) {
                    n.read = true;
                    return ok("Notification read.", null);
                }
                throw new Fail("Notification not found.");
            }
            case "bedge_count": {
                User u = auth(q);
                int c = 0;
                for (Note n : notes) if (n.to.equals(u.id) && !n.read) c++;
                return ok("Badge count.", Collections.singletonList(m("bedge_count", "" + c)));
            }
            case "notification_onoff": {
                User u = auth(q);
                String st = s(q, "status");
                if (!st.equals("on") && !st.equals("off")) throw new Fail("Invalid status.");
                u.notify = st.equals("on");
                return ok("Notifications turned " + st + ".", m("status", st));
            }
            case "chat_notification": {
                User u = auth(q);
                for (String id : ids(q.get("receiver_id")))
                    if (!id.equals(u.id)) note(id, u, s(q, "chat_type"), name(u) + ": " + s(q, "message"), "", "").groupId = s(q, "group_id");
                return ok("Notification sent.", null);
            }
            case "is_purchased": auth(q).purchased = true; return ok("Purchase saved.", null);
            case "banner_list": {
                auth(q);
                List<Object> l = new ArrayList<>();
                for (Banner b : banners) l.add(m("id", b.id, "title", b.title, "image", res(b.image), "url", res(b.url)));
                return ok("Banners found.", l);
            }
            case "banner_click": {
                auth(q);
                for (Banner b : banners) if (b.id.equals(s(q, "banner_id"))) {
                    b.clicks++;
                    return ok("Banner click saved.", null);
                }
                throw new Fail("Banner not found.");
            }
            case "avail_group_list": {
                User u = auth(q);
                List<Object> l = new ArrayList<>();
                for (Group g : groups) if (g.city.equalsIgnoreCase(s(q, "city")) && !g.members.contains(u.id)) l.add(group(g));
                return ok("Groups found.", l);
            }
            case "join_group": {
                User u = auth(q);
                for (Group g : groups) if (g.id.equals(s(q, "group_id"))) {
                    if (g.members.contains(u.id)) throw new Fail("You have already joined this group.");
                    g.members.add(u.id);
                    return ok("Group joined successfully.", null);
                }
                throw new Fail("Group not found.");
            }
            case "my_group_list": {
                User u = auth(q);
                List<Object> l = new ArrayList<>();
                for (Group g : groups) if (g.members.contains(u.id)) {
                    List<Object> us = new ArrayList<>();
                    for (String id : g.members) us.add(brief(users.get(id)));
                    Map<String, Object> d = group(g);
                    d.put("users", us);
                    d.put("unread_count", 0);
                    l.add(d);
                }
                return ok("Groups found.", l);
            }
            default: return null;
        }
    }

    User auth(JsonObject q) {
        User u = users.get(s(q, "user_id"));
        if (u == null) throw new Fail("User Not Available");
        if (u.token == null || !u.token.equals(s(q, "access_token"))) throw new Fail("Invalid security token.");
        return u;
    }

    Map<String, Object> login(JsonObject q) {
        String email = s(q, "email").trim();
        if (email.isEmpty()) throw new Fail("Please enter email.");
        User u = null;
        for (User o : users.values()) if (o.email.equalsIgnoreCase(email)) u = o;
        boolean fresh = u == null;
        if (fresh) {
            u = new User();
            u.id = next();
            u.email = email;
            u.firstName = s(q, "first_name");
            u.lastName = s(q, "last_name");
            u.image = s(q, "image");
            users.put(u.id, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        return ok(fresh ? "Registered successfully." : "Logged in successfully.", m("user_id", u.id, "access_token", u.token,
                "first_name", u.firstName, "last_name", u.lastName, "email", u.email, "image", u.image,
                "notification", u.notify ? "1" : "0", "is_purchased", u.purchased ? 1 : 0));
    }

    Map<String, Object> updateProfile(User u, JsonObject q) {
        if (q.has("first_name")) u.firstName = s(q, "first_name");
        if (q.has("last_name")) u.lastName = s(q, "last_name");
        if (q.has("image_data")) {
            String f = s(q, "image_filename"), name = "u" + u.id + "_" + next() + (f.contains(".") ? f.substring(f.lastIndexOf('.')) : ".jpg");
            images.put(name, s(q, "image_data").getBytes(ISO_8859_1));
            u.image = res(name);
        }
        return ok("Profile updated successfully.", m("first_name", u.firstName, "last_name", u.lastName, "image", u.image));
    }

    Map<String, Object> findGyms(User u, JsonObject q) {
        Double la = d(q, "latitude"), lo = d(q, "longitude");
        if (la == null || lo == null) throw new Fail("We are not able to get your location");
        u.lat = la;
        u.lng = lo;
        List<Gym> sorted = new ArrayList<>(gyms);
        sorted.sort(Comparator.comparingDouble(g -> km(la, lo, g.lat, g.lng)));
        long now = System.currentTimeMillis();
        List<Object> l = new ArrayList<>();
        for (Gym g : sorted) {
            List<Object> rs = new ArrayList<>();
            for (Raid r : raids(r -> r.gymId.equals(g.id) && r.end > now))
                rs.add(m("raidid", r.id, "raidlevel", r.level, "raidbosscp", r.cp, "pokemon_name", r.boss, "pokemon_image", res(r.image),
                        "raiddatetime", fmt(r.start), "raidendtime", fmt(r.end), "is_active", now >= r.start ? 1 : 0,
                        "is_going", r.members.contains(u.id) ? "1" : "0", "total_goings", "" + r.members.size()));
            l.add(m("id", g.id, "gym_id", g.id, "gym_name", g.name, "latitude", "" + g.lat, "longitude", "" + g.lng,
                    "distance", String.format(Locale.US, "%.1f", km(la, lo, g.lat, g.lng)), "lastseen", fmt(t0 + g.seen * 60000L),
                    "team_id", g.team, "url", res(g.url), "raids", rs));
        }
        return ok("Gyms found.", l);
    }

    Map<String, Object> createRaid(User u, JsonObject q) {
        Raid r = new Raid();
        r.gymId = gym(s(q, "gym_id")).id;
        r.start = parse(s(q, "raid_datetime"));
        r.end = parse(s(q, "raid_end_time"));
        r.id = next();
        r.ownerId = u.id;
        r.members.add(u.id);
        raids.put(r.id, r);
        return ok("Raid created successfully.", Collections.singletonList(r.id));
    }

    Map<String, Object> joinRaid(User u, JsonObject q) {
        Raid r = raid(s(q, "raid_id"));
        if (!r.members.add(u.id)) throw new Fail("You have already joined this raid.");
        if (!r.ownerId.equals(u.id)) note(r.ownerId, u, "raidJoined", name(u) + " joined your raid at " + gym(r.gymId).name, r.id, "");
        return ok("Raid joined successfully.", null);
    }

    Map<String, Object> raidRequest(User u, JsonObject q) {
        Raid r = raid(s(q, "raid_id"));
        for (String id : ids(q.get("invited_to"))) {
            if (!users.containsKey(id) || r.members.contains(id) || invited(r, id)) continue;
            Req x = new Req();
            x.id = next();
            x.from = u.id;
            x.to = id;
            x.raidId = r.id;
            raidRequests.add(x);
            note(id, u, "raidRequestSent", name(u) + " invited you to a raid at " + gym(r.gymId).name, r.id, x.id);
        }
        return ok("Raid request sent successfully.", null);
    }

    Map<String, Object> raidsRequestList(User u) {
        List<Object> l = new ArrayList<>();
        for (Req x : raidRequests) if (x.to.equals(u.id) && x.status.equals("pending")) {
            Raid r = raids.get(x.raidId);
            User f = users.get(x.from);
            l.add(m("request_id", x.id, "raid_id", r.id, "gym_name", gym(r.gymId).name, "raid_on", fmt(r.start), "user_id", f.id,
                    "first_name", f.firstName, "last_name", f.lastName, "image", f.image));
        }
        return ok("Requests found.", l);
    }

    Map<String, Object> raidRequestProcess(User u, JsonObject q) {
        Req x = process(raidRequests, u, q);
        if (x.status.equals("rejected")) return ok("Raid request rejected successfully", null);
        Raid r = raids.get(x.raidId);
        r.members.add(u.id);
        note(x.from, u, "raidRequestAccepted", name(u) + " accepted your raid invitation at " + gym(r.gymId).name, r.id, x.id);
        return ok("Raid request accepted successfully", null);
    }

    Map<String, Object> userListRaid(User u, JsonObject q) {
        Raid r = raid(s(q, "raid_id"));
        List<Object> l = new ArrayList<>();
        for (User o : users.values()) if (o != u && !r.members.contains(o.id) && !invited(r, o.id)) l.add(person(o, u));
        return ok("Users found.", l);
    }

    Map<String, Object> friendRequest(User u, JsonObject q) {
        User f = users.get(s(q, "friend_id"));
        if (f == null || f == u) throw new Fail("User not found.");
        if (u.friends.contains(f.id)) throw new Fail("You are already buddies.");
        if (friendCode(f, u) == 2) throw new Fail("Buddy request already sent.");
        Req x = new Req();
        x.id = next();
        x.from = u.id;
        x.to = f.id;
        friendRequests.add(x);
        note(f.id, u, "friendRequestSend", name(u) + " sent you a buddy request", "", x.id);
        return ok("Buddy request sent successfully.", null);
    }

    Map<String, Object> profileView(User u, JsonObject q) {
        Double la = d(q, "latitude"), lo = d(q, "longitude");
        if (la != null && lo != null) {
            u.lat = la;
            u.lng = lo;
        }
        int near = 0, active = 0;
        for (User o : users.values()) {
            if (o.token != null) active++;
            if (o != u && o.lat != null && u.lat != null && km(u.lat, u.lng, o.lat, o.lng) <= NEAR_KM) near++;
        }
        List<Object> fr = new ArrayList<>();
        for (String id : u.friends) fr.add(brief(users.get(id)));
        return ok("Profile found.", Collections.singletonList(m("id", u.id, "first_name", u.firstName, "last_name", u.lastName,
                "email", u.email, "image", u.image, "total_user", users.size(), "near_user", near, "active_user", active, "friend", fr)));
    }

    Map<String, Object> notificationList(User u) {
        List<Object> l = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (!n.to.equals(u.id)) continue;
            User f = users.get(n.from);
            l.add(m("id", n.id, "type", n.type, "message", n.message, "sender_id", f.id, "first_name", f.firstName,
                    "last_name", f.lastName, "image", f.image, "raid_id", n.raidId, "request_id", n.requestId,
                    "group_id", n.groupId, "is_read", n.read ? 1 : 0, "created", fmt(n.created)));
        }
        return ok("Notifications found.", l);
    }

    List<Object> squads(User u, Predicate<Raid> p) {
        List<Object> l = new ArrayList<>();
        for (Raid r : raids(p)) {
            User o = users.get(r.ownerId);
            l.add(m("raid_id", r.id, "gym_id", r.gymId, "gym_name", gym(r.gymId).name, "raid_on", fmt(r.start), "raid_end", fmt(r.end),
                    "owner_id", r.ownerId, "owner_name", o == null ? "" : name(o), "raidlevel", r.level, "pokemon_name", r.boss,
                    "total_goings", r.members.size(), "is_going", r.members.contains(u.id) ? 1 : 0));
        }
        return l;
    }

    List<Raid> raids(Predicate<Raid> p) {
        return raids.values().stream().filter(p).sorted(Comparator.comparingLong(r -> r.start)).collect(Collectors.toList());
    }

    Req process(List<Req> l, User u, JsonObject q) {
        String st = s(q, "status");
        if (!st.equals("accepted") && !st.equals("rejected")) throw new Fail("Invalid status.");
        for (Req x : l) if (x.id.equals(s(q, "request_id")) && x.to.equals(u.id) && x.status.equals("pending")) {
            x.status = st;
            return x;
        }
        throw new Fail("Request not found.");
    }

    boolean invited(Raid r, String id) {
        for (Req x : raidRequests) if (x.raidId.equals(r.id) && x.to.equals(id) && x.status.equals("pending")) return true;
        return false;
    }

    /** is_friend as AddUsersAdapter shows it: 1 invite, 2 request pending (either way), 3 buddies (card hidden). */
    int friendCode(User o, User me) {
        if (me.friends.contains(o.id)) return 3;
        for (Req x : friendRequests)
            if (x.status.equals("pending") && (x.from.equals(me.id) && x.to.equals(o.id) || x.from.equals(o.id) && x.to.equals(me.id))) return 2;
        return 1;
    }

    Map<String, Object> person(User o, User me) {
        Map<String, Object> p = brief(o);
        p.put("is_friend", friendCode(o, me));
        return p;
    }

    static Map<String, Object> brief(User o) { return m("id", o.id, "first_name", o.firstName, "last_name", o.lastName, "image", o.image); }

    Map<String, Object> group(Group g) {
        return m("id", g.id, "title", g.title, "description", g.description, "group_icon", res(g.icon), "created", g.created);
    }

    Note note(String to, User from, String type, String msg, String raidId, String requestId) {
        Note n = new Note();
        n.id = next();
        n.to = to;
        n.from = from.id;
        n.type = type;
        n.message = msg;
        n.raidId = raidId;
        n.requestId = requestId;
        n.created = System.currentTimeMillis();
        if (users.containsKey(to)) notes.add(n);
        return n;
    }

    Gym gym(String id) {
        for (Gym g : gyms) if (g.id.equals(id)) return g;
        throw new Fail("Gym not found.");
    }

    Raid raid(String id) {
        Raid r = raids.get(id);
        if (r == null) throw new Fail("Raid not found.");
        return r;
    }

    String next() { return "" + ++seq; }

    String res(String name) { return name == null ? "" : name.isEmpty() || name.startsWith("http") ? name : baseUrl() + "images/" + name; }

    static String name(User u) { return (u.firstName + " " + u.lastName).trim(); }

    static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String fmt(long t) { return utc().format(new Date(t)); }

    static long parse(String v) {
        try {
            return utc().parse(v).getTime();
        } catch (ParseException e) {
            throw new Fail("Invalid date and time.");
        }
    }

    static double km(double a1, double o1, double a2, double o2) {
        double h = Math.pow(Math.sin(Math.toRadians(a2 - a1) / 2), 2)
                + Math.cos(Math.toRadians(a1)) * Math.cos(Math.toRadians(a2)) * Math.pow(Math.sin(Math.toRadians(o2 - o1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static String s(JsonObject q, String k) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Double d(JsonObject q, String k) { return s(q, k).isEmpty() ? null : Double.valueOf(s(q, k)); }

    /** A JSON array of ids, also as {"values":[...]}, its text, or one id. */
    List<String> ids(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e == null || e.isJsonNull()) return l;
        if (e.isJsonObject()) return ids(e.getAsJsonObject().get("values"));
        if (e.isJsonPrimitive() && e.getAsString().startsWith("[")) e = gson.fromJson(e.getAsString(), JsonArray.class);
        if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) l.add(i.getAsString());
        else l.add(e.getAsString());
        return l;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> r = m("status", 1, "message", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    /** The "data" part's JSON fields, plus image_data/image_filename from the "image" part. */
    JsonObject multipart(String ct, byte[] body) {
        JsonObject q = new JsonObject();
        String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        for (String p : new String(body, ISO_8859_1).split(Pattern.quote(b))) {
            int h = p.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(p), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(p);
            if (h < 0 || !n.find()) continue;
            String v = p.substring(h + 4, p.length() - 2);
            if (n.group(1).equals("data")) {
                for (Map.Entry<String, JsonElement> e : gson.fromJson(new String(v.getBytes(ISO_8859_1), UTF_8), JsonObject.class).entrySet())
                    q.add(e.getKey(), e.getValue());
            } else if (n.group(1).equals("image")) {
                q.addProperty("image_data", v);
                q.addProperty("image_filename", f.find() ? f.group(1) : "");
            }
        }
        return q;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int k; (k = in.read(buf)) > 0; ) o.write(buf, 0, k);
        return o.toByteArray();
    }

    /** A solid PNG from a seed spec "WxH rrggbb". */
    static byte[] png(String spec) throws IOException {
        String[] p = spec.split("[x ]");
        BufferedImage img = new BufferedImage(Integer.parseInt(p[0]), Integer.parseInt(p[1]), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(Integer.parseInt(p[2], 16)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }
}
