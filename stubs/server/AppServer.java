package server;

import fi.iki.elonen.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the app's server, which cannot be had here. A small HTTP server on 127.0.0.1 that
 * answers every request the app sends (POST /app/NAME.php, form-encoded) over data it loads from
 * seed.json beside this file and keeps in memory. Top-level string values go out URL-encoded as
 * UTF-8, values inside lists plain. The "SMS" with a certification code is this server's log, and
 * sentCode() reads it back. GET /img/NAME.png serves a placeholder picture, /media/NAME a short
 * silent WAV.
 */
public class AppServer extends NanoHTTPD {

    private static final int PAGE_SIZE = 20;
    private static final String[] KEYS = {"♯4", "♯3", "♯2", "♯1", "0", "♭1", "♭2", "♭3", "♭4"};
    private static final String[] SPEEDS = {"s", "n", "f"};
    private static final String[] GROUPS = {"slow", "nomal", "fast"};
    private static final String[] STATES = {"Slow", "Normal", "Fast"};

    private final JSONObject data;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final JSONArray requests = new JSONArray();
    private final JSONArray payments = new JSONArray();
    private int nextIdx = 100;

    public AppServer(String seedPath) throws IOException, JSONException {
        super("127.0.0.1", 0);
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
    }

    /**
     * Starts on a free port and returns the host URL the app is to be pointed at.
     */
    public String begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return host();
    }

    public String host() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /**
     * The last certification code "sent" to the phone, or null.
     */
    public String sentCode(String phoneCode, String phone) {
        return codes.get(phoneKey(phoneCode, phone));
    }

    public JSONArray songRequests() {
        return requests;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (uri.startsWith("/img/")) {
                return picture(uri);
            }
            if (uri.startsWith("/media/")) {
                return sound();
            }
            if (!uri.startsWith("/app/") || !uri.endsWith(".php")) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            session.parseBody(new HashMap<String, String>());
            Map<String, String> p = session.getParms();
            String member = sessions.get(String.valueOf(session.getCookies().read("session_name")));
            String name = uri.substring(5, uri.length() - 4);
            JSONObject answer = handle(name, p, findBy("members", "mb_idx", member));
            Object token = answer.remove("session");
            Response response = newFixedLengthResponse(Response.Status.OK, "application/json", encode(answer).toString());
            if (token != null) {
                response.addHeader("Set-Cookie", "session_name=" + token + "; Path=/");
            }
            return response;
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private JSONObject handle(String name, Map<String, String> p, JSONObject member) throws JSONException {
        switch (name) {
            case "01_index": return index();
            case "02_recommended_list": return ok().put("recommended", page(recommended(), p));
            case "03_popup_list": return popups();
            case "04_song_list": return ok().put("song_list", page(songList(arg(p, "type"), arg(p, "cate_idx")), p));
            case "05_song_info": return songInfo(arg(p, "song_idx"));
            case "12_category_list": return category(arg(p, "type"), p);
            case "13_search_word_list": return ok().put("search_word", page(searchWords(arg(p, "pw_word")), p));
            case "14_search_song_list": return ok().put("song_list", page(searchSongs(arg(p, "pw_word")), p));
            case "15_category_composer_list": return ok().put("composer_list", page(composers(), p));
            case "20_select_phone_code_list": return ok().put("phone_code_list", data.getJSONArray("phone_codes"));
            case "57_faq_category": return ok().put("list", data.getJSONArray("faq_categories"));
            case "51_get_board_data": return boardData(arg(p, "bd_idx"));
            case "51_get_board_list": return boardList(p, member);
            case "67_member_login": return login(p);
            case "69_member_terms": return ok().put("terms", data.getString("terms")).put("privacy", data.getString("privacy"));
            case "69_send_hp_certi": return sendCode(p);
            case "69_check_hp_certi": return checkCode(p);
            case "69_member_join_save": return join(p);
            case "72_member_check": return memberCheck(p);
            case "73_change_member_pw": return resetPassword(p);
            default:
                if (member == null) {
                    return fail("Please log in.");
                }
                return memberRequest(name, p, member);
        }
    }

    private JSONObject memberRequest(String name, Map<String, String> p, JSONObject member) throws JSONException {
        switch (name) {
            case "06_add_playlist_cate": return playlistCategory(p, member);
            case "07_add_playlist_song": return addSong(p, member);
            case "08_playlist_cate_list": return ok().put("playlist_name", page(playlists(member), p));
            case "09_playlist_list": return playlist(p, member, "playlist_songlist", "");
            case "10_playlist_search_list": return playlist(p, member, "playlist_searchlist", arg(p, "search_word"));
            case "11_del_playlist_song": return deleteSongs(p, member);
            case "16_request_song": return requestSong(p, member);
            case "17_push_massege_alert": return ok().put("msg_list", page(filter("messages", "mb_idx", member.getString("mb_idx")), p));
            case "18_del_push_massege": return remove("messages", "al_idx", arg(p, "al_idx"), "mb_idx", member);
            case "39_payment_data": return payment(p, member);
            case "48_member_info": return memberInfo(member);
            case "49_member_info_update": return updateMember(p, member);
            case "51_set_board_data": return setBoard(p, member);
            case "60_member_withdrawal": return withdraw(p, member);
            default: return fail("Unknown request " + name);
        }
    }

    // ----- catalogue

    private JSONObject index() throws JSONException {
        return ok().put("recommended", recommended())
                .put("new_releases", head(songList("sl_new_releases", ""), 10))
                .put("most_played", head(songList("sl_most_played", ""), 10));
    }

    private JSONArray recommended() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject set : each(data.getJSONArray("recommended"))) {
            list.put(new JSONObject().put("idx", set.getString("idx")).put("name", set.getString("name"))
                    .put("composer", "").put("type", "sl_recommended").put("img_url", image("rec" + set.getString("idx"))));
        }
        return list;
    }

    private JSONArray songList(String type, String cateIdx) throws JSONException {
        List<JSONObject> songs = each(data.getJSONArray("songs"));
        String field = null;
        switch (type) {
            case "sl_genre": field = "genre"; break;
            case "sl_acc": field = "acc"; break;
            case "sl_composer": field = "work"; break;
            case "sl_recommended": field = "recommended"; break;
            case "sl_new_releases": songs.sort(Comparator.comparing((JSONObject s) -> s.optString("date")).reversed()); break;
            case "sl_most_played": songs.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("plays")).reversed()); break;
            default: break;
        }
        JSONArray list = new JSONArray();
        for (JSONObject song : songs) {
            if (field == null || song.getString(field).equals(cateIdx)) {
                list.put(songRow(song, "n4"));
            }
        }
        return list;
    }

    private JSONObject songRow(JSONObject song, String tag) throws JSONException {
        String idx = song.getString("sl_idx");
        return new JSONObject().put("sl_idx", idx).put("idx", idx).put("name", song.getString("name"))
                .put("composer", song.getString("composer")).put("type", tag)
                .put("img_url", image("song" + idx)).put("sl_url", media(idx, tag));
    }

    private JSONObject songInfo(String idx) throws JSONException {
        JSONObject song = findBy("songs", "sl_idx", idx);
        if (song == null) {
            return fail("The song does not exist.");
        }
        song.put("plays", song.optInt("plays") + 1);
        JSONObject answer = ok().put("tag", "n4").put("name", song.getString("name"))
                .put("composer", song.getString("composer")).put("lyrics", song.getString("lyrics"))
                .put("img_url", image("song" + idx));
        for (int g = 0; g < SPEEDS.length; g++) {
            JSONArray versions = new JSONArray();
            for (int i = 0; i < song.optInt("versions", KEYS.length); i++) {
                versions.put(new JSONObject().put("name", song.getString("name") + " (" + KEYS[i] + ")")
                        .put("state", STATES[g]).put("tag", SPEEDS[g] + i).put("idx", idx)
                        .put("sl_url", media(idx, SPEEDS[g] + i)));
            }
            answer.put(GROUPS[g], versions);
        }
        return answer;
    }

    private JSONObject category(String type, Map<String, String> p) throws JSONException {
        switch (type) {
            case "genre": return ok().put("genre_list", page(typed("genres", "sl_genre"), p));
            case "accompaniment_form": return ok().put("accompaniment_list", page(typed("accompaniments", "sl_acc"), p));
            case "list": return ok().put("list", page(data.getJSONArray("lists"), p));
            default: return fail("Unknown category " + type);
        }
    }

    private JSONArray typed(String key, String type) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : each(data.getJSONArray(key))) {
            list.put(new JSONObject(row.toString()).put("type", type));
        }
        return list;
    }

    private JSONArray composers() throws JSONException {
        Map<String, Set<String>> works = new LinkedHashMap<>();
        for (JSONObject song : each(data.getJSONArray("songs"))) {
            works.computeIfAbsent(song.getString("composer"), k -> new LinkedHashSet<>()).add(song.getString("work"));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Set<String>> entry : works.entrySet()) {
            JSONArray songs = new JSONArray();
            for (String work : entry.getValue()) {
                songs.put(new JSONObject().put("cate_idx", work).put("name", findBy("works", "cate_idx", work).getString("name"))
                        .put("type", "sl_composer"));
            }
            list.put(new JSONObject().put("name", entry.getKey()).put("song_list", songs));
        }
        return list;
    }

    private JSONArray searchWords(String word) throws JSONException {
        List<JSONObject> words = each(data.getJSONArray("search_words"));
        words.sort(Comparator.comparingInt((JSONObject w) -> w.optInt("count")).reversed());
        Set<String> found = new LinkedHashSet<>();
        for (JSONObject w : words) {
            found.add(w.getString("pw_word"));
        }
        if (!word.isEmpty()) {
            for (JSONObject song : each(data.getJSONArray("songs"))) {
                found.add(song.getString("name"));
                found.add(song.getString("composer"));
            }
            found.removeIf(w -> !contains(w, word));
        }
        JSONArray list = new JSONArray();
        for (String w : found) {
            list.put(new JSONObject().put("pw_word", w));
        }
        return list;
    }

    private JSONArray searchSongs(String word) throws JSONException {
        JSONObject counted = findBy("search_words", "pw_word", word);
        if (counted == null && !word.isEmpty()) {
            data.getJSONArray("search_words").put(counted = new JSONObject().put("pw_word", word).put("count", 0));
        }
        if (counted != null) {
            counted.put("count", counted.optInt("count") + 1);
        }
        JSONArray list = new JSONArray();
        for (JSONObject song : each(data.getJSONArray("songs"))) {
            if (contains(song.getString("name"), word) || contains(song.getString("composer"), word)) {
                list.put(songRow(song, "n4"));
            }
        }
        return list;
    }

    private JSONObject popups() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject popup : each(data.getJSONArray("popups"))) {
            list.put(new JSONObject(popup.toString()).put("pp_url", image(popup.getString("pp_idx"))));
        }
        return ok().put("popup_list", list);
    }

    // ----- boards and messages

    private JSONObject boardList(Map<String, String> p, JSONObject member) throws JSONException {
        String code = arg(p, "bc_code");
        String category = arg(p, "ca_code");
        if (code.equals("1to1") && member == null) {
            return fail("Please log in.");
        }
        JSONArray list = new JSONArray();
        List<JSONObject> boards = each(data.getJSONArray("boards"));
        boards.sort(Comparator.comparingInt((JSONObject b) -> Integer.parseInt(b.optString("bd_idx"))).reversed());
        for (JSONObject board : boards) {
            boolean mine = !code.equals("1to1") || board.getString("mb_idx").equals(member.getString("mb_idx"));
            boolean inCategory = !code.equals("faq") || category.isEmpty() || board.getString("ca_code").equals(category);
            if (board.getString("bc_code").equals(code) && mine && inCategory) {
                list.put(new JSONObject().put("bd_idx", board.getString("bd_idx")).put("bd_title", board.getString("bd_title"))
                        .put("bd_regdate", board.getString("bd_regdate"))
                        .put("is_answer", board.getString("bd_answer").isEmpty() ? 0 : 1));
            }
        }
        return ok().put("list", page(list, p));
    }

    private JSONObject boardData(String idx) throws JSONException {
        JSONObject board = findBy("boards", "bd_idx", idx);
        if (board == null) {
            return fail("The post does not exist.");
        }
        return ok().put("bd_title", board.getString("bd_title")).put("bd_regdate", board.getString("bd_regdate"))
                .put("bd_contents", board.getString("bd_contents")).put("bd_answer", board.getString("bd_answer"));
    }

    private JSONObject setBoard(Map<String, String> p, JSONObject member) throws JSONException {
        String mode = arg(p, "mode");
        if (mode.equals("delete")) {
            return remove("boards", "bd_idx", arg(p, "bd_idx"), "mb_idx", member);
        }
        if (arg(p, "bd_title").isEmpty() || arg(p, "bd_contents").isEmpty()) {
            return fail("Please enter a title and content.");
        }
        JSONObject board;
        if (mode.equals("modify")) {
            board = findBy("boards", "bd_idx", arg(p, "bd_idx"));
            if (board == null || !board.getString("mb_idx").equals(member.getString("mb_idx"))) {
                return fail("The post does not exist.");
            }
        } else {
            board = new JSONObject().put("bd_idx", next()).put("bc_code", arg(p, "bc_code")).put("ca_code", "")
                    .put("mb_idx", member.getString("mb_idx")).put("bd_regdate", today()).put("bd_answer", "");
            data.getJSONArray("boards").put(board);
        }
        board.put("bd_title", arg(p, "bd_title")).put("bd_contents", arg(p, "bd_contents"));
        return ok("Your inquiry has been saved.");
    }

    // ----- members

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject member = findBy("members", "mb_email", arg(p, "mb_email"));
        if (member == null || !member.getString("mb_pass").equals(arg(p, "mb_pass"))) {
            return fail("The email or password is wrong.");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, member.getString("mb_idx"));
        return ok().put("session", token);
    }

    private JSONObject sendCode(Map<String, String> p) throws JSONException {
        String phone = digits(arg(p, "mb_hp"));
        if (phone.isEmpty() || arg(p, "phone_code").isEmpty()) {
            return fail("Please select a country and enter your phone number.");
        }
        if (!arg(p, "mb_email").isEmpty() && memberByPhone(arg(p, "mb_email"), arg(p, "phone_code"), phone) == null) {
            return fail("No member has this email and phone.");
        }
        String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
        String key = phoneKey(arg(p, "phone_code"), phone);
        codes.put(key, code);
        verified.remove(key);
        System.out.println("[SMS] +" + arg(p, "phone_code") + " " + phone + ": your code is " + code);
        return ok("The code has been sent.");
    }

    private JSONObject checkCode(Map<String, String> p) throws JSONException {
        String key = phoneKey(arg(p, "phone_code"), arg(p, "mb_hp"));
        if (!codes.containsKey(key) || !codes.get(key).equals(arg(p, "certi_code"))) {
            return fail("The code is wrong.");
        }
        verified.add(key);
        return ok("Your phone is verified.");
    }

    private boolean isVerified(Map<String, String> p, String codeKey) {
        String key = phoneKey(arg(p, "phone_code"), arg(p, "mb_hp"));
        return verified.contains(key) && codes.get(key).equals(arg(p, codeKey));
    }

    private JSONObject join(Map<String, String> p) throws JSONException {
        for (String key : Arrays.asList("mb_email", "mb_pass", "mb_nick", "mb_hp", "phone_code")) {
            if (arg(p, key).isEmpty()) {
                return fail("Please fill in " + key + ".");
            }
        }
        if (findBy("members", "mb_email", arg(p, "mb_email")) != null) {
            return fail("This email is already registered.");
        }
        if (!isVerified(p, "certi_code")) {
            return fail("Please verify your phone first.");
        }
        data.getJSONArray("members").put(new JSONObject().put("mb_idx", next()).put("mb_email", arg(p, "mb_email"))
                .put("mb_pass", arg(p, "mb_pass")).put("mb_nick", arg(p, "mb_nick")).put("mb_hp", digits(arg(p, "mb_hp")))
                .put("phone_code", arg(p, "phone_code")).put("mb_level", "1").put("mb_start", "").put("mb_end", "")
                .put("mb_month", "0"));
        return ok("Welcome!");
    }

    private JSONObject memberCheck(Map<String, String> p) throws JSONException {
        JSONObject member = memberByPhone(arg(p, "mb_email"), arg(p, "phone_code"), digits(arg(p, "mb_hp")));
        if (member == null) {
            return fail("No member has this email and phone.");
        }
        if (!arg(p, "hp_ck_ok").equals("1") || !verified.contains(phoneKey(arg(p, "phone_code"), arg(p, "mb_hp")))) {
            return fail("Please verify your phone first.");
        }
        return ok().put("mb_email", member.getString("mb_email")).put("mb_idx", member.getString("mb_idx"));
    }

    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        JSONObject member = memberByPhone(arg(p, "mb_email"), arg(p, "phone_code"), digits(arg(p, "mb_hp")));
        if (member == null || !isVerified(p, "ce_num")) {
            return fail("Please verify your phone first.");
        }
        if (arg(p, "mb_pass").isEmpty()) {
            return fail("Please enter a password.");
        }
        member.put("mb_pass", arg(p, "mb_pass"));
        verified.remove(phoneKey(arg(p, "phone_code"), arg(p, "mb_hp")));
        return ok("Your password has been changed.");
    }

    private JSONObject memberInfo(JSONObject member) throws JSONException {
        JSONObject answer = ok();
        for (String key : Arrays.asList("mb_idx", "mb_email", "mb_nick", "mb_level", "mb_start", "mb_end", "mb_month")) {
            answer.put(key, member.getString(key));
        }
        return answer;
    }

    private JSONObject updateMember(Map<String, String> p, JSONObject member) throws JSONException {
        if (p.containsKey("mb_nick")) {
            if (arg(p, "mb_nick").isEmpty()) {
                return fail("Please enter a nickname.");
            }
            member.put("mb_nick", arg(p, "mb_nick"));
            return ok("Your nickname has been changed.");
        }
        if (!member.getString("mb_pass").equals(arg(p, "mb_pass_yet"))) {
            return fail("The current password is wrong.");
        }
        if (arg(p, "mb_pass").isEmpty()) {
            return fail("Please enter a password.");
        }
        member.put("mb_pass", arg(p, "mb_pass"));
        return ok("Your password has been changed.");
    }

    private JSONObject withdraw(Map<String, String> p, JSONObject member) throws JSONException {
        if (!member.getString("mb_pass").equals(arg(p, "mb_pass"))) {
            return fail("The password is wrong.");
        }
        String idx = member.getString("mb_idx");
        remove("members", "mb_idx", idx, "mb_idx", member);
        sessions.values().removeIf(idx::equals);
        return ok("Your account has been deleted.");
    }

    /**
     * Records a payment; the product's price decides the months and the level it gives.
     */
    private JSONObject payment(Map<String, String> p, JSONObject member) throws JSONException {
        String goods = arg(p, "goods_val");
        List<String> basic = Arrays.asList("4900", "14000", "26000", "47000");
        List<String> pro = Arrays.asList("11000", "31000", "59000", "105000");
        String price = goods.substring(goods.lastIndexOf('_') + 1);
        int tier = basic.contains(price) ? basic.indexOf(price) : pro.indexOf(price);
        if (tier < 0) {
            return fail("Unknown product.");
        }
        int months = new int[]{1, 3, 6, 12}[tier];
        String level = basic.contains(price) ? "2" : "4";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        member.put("mb_start", format.format(calendar.getTime()));
        calendar.add(Calendar.MONTH, months);
        member.put("mb_end", format.format(calendar.getTime())).put("mb_month", String.valueOf(months)).put("mb_level", level);
        payments.put(new JSONObject().put("mb_idx", member.getString("mb_idx")).put("goods_val", goods)
                .put("receipt_no", arg(p, "receipt_no")).put("date", arg(p, "date")));
        return ok().put("result_code", level);
    }

    private JSONObject requestSong(Map<String, String> p, JSONObject member) throws JSONException {
        if (arg(p, "title").isEmpty() || arg(p, "composer").isEmpty()) {
            return fail("Please enter the composer and the title.");
        }
        requests.put(new JSONObject().put("mb_idx", member.getString("mb_idx")).put("composer", arg(p, "composer"))
                .put("title", arg(p, "title")).put("youtubu", arg(p, "youtubu")).put("memo", arg(p, "memo")));
        return ok("Your request has been received.");
    }

    // ----- playlists

    private JSONArray playlists(JSONObject member) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject playlist : each(filter("playlists", "mb_idx", member.getString("mb_idx")))) {
            list.put(new JSONObject().put("pc_idx", playlist.getString("pc_idx"))
                    .put("cate_name", playlist.getString("cate_name")).put("mb_idx", playlist.getString("mb_idx")));
        }
        return list;
    }

    private JSONObject ownPlaylist(String idx, JSONObject member) throws JSONException {
        JSONObject playlist = findBy("playlists", "pc_idx", idx);
        return playlist != null && playlist.getString("mb_idx").equals(member.getString("mb_idx")) ? playlist : null;
    }

    private JSONObject playlistCategory(Map<String, String> p, JSONObject member) throws JSONException {
        String mode = arg(p, "mode");
        if (mode.equals("delete")) {
            for (String idx : arg(p, "pc_idx").split(",")) {
                remove("playlists", "pc_idx", idx, "mb_idx", member);
            }
            return ok("The playlist has been deleted.");
        }
        if (arg(p, "pc_name").isEmpty()) {
            return fail("Please enter a playlist name.");
        }
        if (mode.equals("modify")) {
            JSONObject playlist = ownPlaylist(arg(p, "pc_idx"), member);
            if (playlist == null) {
                return fail("The playlist does not exist.");
            }
            playlist.put("cate_name", arg(p, "pc_name"));
            return ok("The playlist has been renamed.");
        }
        data.getJSONArray("playlists").put(new JSONObject().put("pc_idx", next()).put("mb_idx", member.getString("mb_idx"))
                .put("cate_name", arg(p, "pc_name")).put("songs", new JSONArray()));
        return ok("The playlist has been created.");
    }

    private JSONObject addSong(Map<String, String> p, JSONObject member) throws JSONException {
        JSONObject playlist = ownPlaylist(arg(p, "pc_idx"), member);
        if (playlist == null || findBy("songs", "sl_idx", arg(p, "sl_idx")) == null) {
            return fail("The playlist or the song does not exist.");
        }
        String tag = arg(p, "pl_tag").isEmpty() ? "n4" : arg(p, "pl_tag");
        playlist.getJSONArray("songs").put(new JSONObject().put("pl_idx", next()).put("sl_idx", arg(p, "sl_idx")).put("tag", tag));
        return ok("The song has been added.");
    }

    private JSONObject playlist(Map<String, String> p, JSONObject member, String key, String word) throws JSONException {
        JSONObject playlist = ownPlaylist(arg(p, "pc_idx"), member);
        JSONArray list = new JSONArray();
        if (playlist == null) {
            return ok().put("pc_title", "").put(key, list);
        }
        for (JSONObject entry : each(playlist.getJSONArray("songs"))) {
            JSONObject song = findBy("songs", "sl_idx", entry.getString("sl_idx"));
            if (song != null && (contains(song.getString("name"), word) || contains(song.getString("composer"), word))) {
                list.put(songRow(song, entry.getString("tag")).put("pl_idx", entry.getString("pl_idx")));
            }
        }
        return ok().put("pc_title", playlist.getString("cate_name")).put(key, page(list, p));
    }

    private JSONObject deleteSongs(Map<String, String> p, JSONObject member) throws JSONException {
        JSONObject playlist = ownPlaylist(arg(p, "pc_idx"), member);
        if (playlist == null) {
            return fail("The playlist does not exist.");
        }
        List<String> gone = Arrays.asList(arg(p, "pl_idx").split(","));
        JSONArray songs = playlist.getJSONArray("songs");
        for (int i = songs.length() - 1; i >= 0; i--) {
            if (gone.contains(songs.getJSONObject(i).getString("pl_idx"))) {
                songs.remove(i);
            }
        }
        return ok("The songs have been deleted.");
    }

    // ----- helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "ok");
    }

    private static JSONObject ok(String text) throws JSONException {
        return ok().put("result_text", text);
    }

    private static JSONObject fail(String text) throws JSONException {
        return new JSONObject().put("result", "fail").put("result_text", text);
    }

    /**
     * URL-encodes the top-level string values, as the app decodes them.
     */
    private static JSONObject encode(JSONObject answer) throws JSONException {
        Iterator<String> keys = answer.keys();
        List<String> names = new ArrayList<>();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        for (String key : names) {
            if (answer.get(key) instanceof String) {
                answer.put(key, URLEncoder.encode(answer.getString(key), StandardCharsets.UTF_8));
            }
        }
        return answer;
    }

    private static String arg(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static String digits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    private static String phoneKey(String phoneCode, String phone) {
        return phoneCode + ":" + digits(phone);
    }

    private static boolean contains(String text, String word) {
        return text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    private String next() {
        return String.valueOf(nextIdx++);
    }

    private String image(String name) {
        return host() + "img/" + name + ".png";
    }

    private String media(String idx, String tag) {
        return host() + "media/" + idx + "_" + tag + ".wav";
    }

    private JSONObject memberByPhone(String email, String phoneCode, String phone) throws JSONException {
        JSONObject member = findBy("members", "mb_email", email);
        boolean same = member != null && member.getString("phone_code").equals(phoneCode) && member.getString("mb_hp").equals(phone);
        return same ? member : null;
    }

    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject findBy(String table, String key, String value) throws JSONException {
        for (JSONObject row : each(data.getJSONArray(table))) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private JSONArray filter(String table, String key, String value) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : each(data.getJSONArray(table))) {
            if (row.optString(key).equals(value)) {
                list.put(row);
            }
        }
        return list;
    }

    /**
     * Removes the row whose key holds value, if it belongs to the member.
     */
    private JSONObject remove(String table, String key, String value, String owner, JSONObject member) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString(key).equals(value) && row.optString(owner).equals(member.getString("mb_idx"))) {
                rows.remove(i);
                return ok("Deleted.");
            }
        }
        return fail("Nothing to delete.");
    }

    private static JSONArray head(JSONArray list, int count) throws JSONException {
        JSONArray part = new JSONArray();
        for (int i = 0; i < Math.min(count, list.length()); i++) {
            part.put(list.get(i));
        }
        return part;
    }

    private static JSONArray page(JSONArray list, Map<String, String> p) throws JSONException {
        int page = arg(p, "page").isEmpty() ? 1 : Integer.parseInt(arg(p, "page"));
        JSONArray part = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, list.length()); i++) {
            part.put(list.get(i));
        }
        return part;
    }

    private Response picture(String uri) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Math.abs(uri.hashCode()) % 0xFFFFFF));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(out.toByteArray()), out.size());
    }

    private Response sound() {
        int rate = 8000;
        byte[] wav = new byte[44 + rate];
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(rate);
        Arrays.fill(wav, 44, wav.length, (byte) 128);
        return newFixedLengthResponse(Response.Status.OK, "audio/wav", new ByteArrayInputStream(wav), wav.length);
    }
}
