/*
 * Holds backend state in memory: accounts, schools with their landing pages, categories and
 * interest areas, staff, dialogues with their timelines, and stored files. load parses the seed
 * JSON once with Gson and fills these maps through seedSchool and seedDialogue. Schools must be
 * seeded before dialogues, because a dialogue looks up its interest area by DEPARTMENTID and
 * throws if none is found. Dialogue times are built from "daysAgo" and "at" relative to the
 * current minute, then sorted, and shifted back when the latest lies ahead of now. Counters such
 * as nextCaseId and nextFileId hand out ids, and addFile registers attachments under the next file
 * id. The str, num, bool and arr readers fall back to defaults on missing keys.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.util.*;

/** In-memory state of the stand-in backend, built from the seed file. */
final class Model {
    static final class Account {
        int id, signUpType = 3, mainCorpNo, verificationMails;
        String email, password = "", guid, name = "", phone = "", zip = "", types = "", profile = "", deviceId = "";
        boolean verified, loggedIn = true, replyAlert = true, feedbackAlert = true;
        final LinkedHashSet<String> connected = new LinkedHashSet<>();  // LetsTalkIds, upper case
    }

    static final class School {
        int corpNo;
        String name, pic = "";
        final List<String> zips = new ArrayList<>(), postals = new ArrayList<>();
        final List<Page> pages = new ArrayList<>();
    }

    static final class Page {
        int id;
        String name, ltId, pic = "", thankYou = "";
        School school;
        final List<Category> cats = new ArrayList<>();
    }

    static final class Category {
        int id;
        String name;
        final List<Dept> depts = new ArrayList<>();
    }

    /** An interest area (DEPARTMENTID). */
    static final class Dept {
        int id, owner;
        String name, link = "", intro = "", welcome = "";
        boolean showIntro, custom, anonymous;
        Page page;
        JsonObject i18n = new JsonObject(); // "LangID" -> {DEPTNAME, INTROMESSAGE, WelcomeNote}
    }

    static final class Staff {
        int id;
        String name, thumb = "";
    }

    static final class Entry {
        LocalDateTime at;
        int staffId; // 0 = the customer
        String message = "";
        int score;
        final List<Integer> files = new ArrayList<>();
    }

    static final class Dialogue {
        int caseId, commId, customerId, submissionType = 1, entryPoint = 12, dialogueType = 1, score, langId;
        Dept dept;
        String title = "", description = "", feedbackMsg = "", keywords = "";
        boolean closed, archived, unread, thankYou, anonymous;
        LocalDateTime created;
        final List<Entry> entries = new ArrayList<>(); // chronological

        LocalDateTime updated() { return entries.isEmpty() ? created : entries.get(entries.size() - 1).at; }

        /** 1 open, 2 answered by staff, 3 closed. */
        int status() {
            if (closed) return 3;
            for (Entry e : entries) if (e.staffId != 0) return 2;
            return 1;
        }

        boolean feedbackPending() { return closed && score == 0; }
    }

    static final class StoredFile {
        int id;
        String name, type;
        byte[] data;

        String path() {
            return "/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        }
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final List<School> schools = new ArrayList<>();
    final Map<String, Page> pages = new LinkedHashMap<>(); // by upper-case LetsTalkId
    final Map<Integer, Dept> depts = new LinkedHashMap<>();
    final Map<Integer, Staff> staff = new LinkedHashMap<>();
    final Map<Integer, Dialogue> dialogues = new LinkedHashMap<>();
    final Map<Integer, StoredFile> files = new LinkedHashMap<>();
    JsonObject keywords = new JsonObject();
    final JsonArray supportMails = new JsonArray(), errorLogs = new JsonArray(), passwordResets = new JsonArray();
    int nextCustomerId = 100, nextCaseId = 201001, nextCommId = 301001, nextFileId = 1;

    // ------------------------------------------------------------------ seed loading

    static Model load(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        Model m = new Model();
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        if (seed.has("feedbackKeywords")) m.keywords = seed.getAsJsonObject("feedbackKeywords");
        for (JsonElement e : arr(seed, "staff")) {
            JsonObject o = e.getAsJsonObject();
            Staff s = new Staff();
            s.id = num(o, "UserId", 0); s.name = str(o, "Name", "Staff"); s.thumb = str(o, "ThumbPic", "");
            m.staff.put(s.id, s);
        }
        for (JsonElement e : arr(seed, "schools")) m.seedSchool(e.getAsJsonObject());
        for (JsonElement e : arr(seed, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = num(o, "CustomerID", 0); a.email = str(o, "Email", ""); a.password = str(o, "Password", ""); a.guid = str(o, "GUID", "");
            a.name = str(o, "Name", ""); a.phone = str(o, "Phone", ""); a.zip = str(o, "ZipCode", "");
            a.types = str(o, "TypeOfCustomer", ""); a.profile = str(o, "ProfileURL", "");
            a.signUpType = num(o, "SignUpType", 3); a.mainCorpNo = num(o, "MainCorpNo", 0); a.verified = bool(o, "IsEmailVerified");
            if (o.has("Reply_Received")) a.replyAlert = bool(o, "Reply_Received");
            if (o.has("Feedback_Received")) a.feedbackAlert = bool(o, "Feedback_Received");
            for (JsonElement c : arr(o, "connected")) a.connected.add(c.getAsString().toUpperCase());
            m.accounts.put(a.id, a);
            m.nextCustomerId = Math.max(m.nextCustomerId, a.id + 1);
        }
        for (JsonElement e : arr(seed, "dialogues")) m.seedDialogue(e.getAsJsonObject(), now);
        return m;
    }

    private void seedSchool(JsonObject o) {
        School s = new School();
        s.corpNo = num(o, "MainCorpNo", 0); s.name = str(o, "SchoolName", ""); s.pic = str(o, "CorporateProfilePic", "");
        for (JsonElement z : arr(o, "zipCodes")) s.zips.add(z.getAsString().toUpperCase());
        for (JsonElement z : arr(o, "postalCodes")) s.postals.add(z.getAsString().toUpperCase());
        for (JsonElement pe : arr(o, "landingPages")) {
            JsonObject po = pe.getAsJsonObject();
            Page p = new Page();
            p.id = num(po, "LandingPageId", 0); p.name = str(po, "LandingPageName", ""); p.ltId = str(po, "LetsTalkId", "").toUpperCase();
            p.pic = str(po, "CorporateProfilePic", s.pic); p.thankYou = str(po, "ThankYouMessage", ""); p.school = s;
            for (JsonElement ce : arr(po, "categories")) {
                JsonObject co = ce.getAsJsonObject();
                Category c = new Category();
                c.id = num(co, "DeptTypeId", 0); c.name = str(co, "DeptType", "");
                for (JsonElement de : arr(co, "interestAreas")) {
                    JsonObject d0 = de.getAsJsonObject();
                    Dept d = new Dept();
                    d.id = num(d0, "DEPARTMENTID", 0); d.name = str(d0, "DEPTNAME", ""); d.link = str(d0, "DepartmentLink", "");
                    d.intro = str(d0, "INTROMESSAGE", ""); d.welcome = str(d0, "WelcomeNote", d.intro); d.owner = num(d0, "ownerId", 0);
                    d.showIntro = bool(d0, "IsShowIntro"); d.custom = bool(d0, "IsCustomIA"); d.anonymous = bool(d0, "isAnonymousCompuls");
                    if (d0.has("i18n")) d.i18n = d0.getAsJsonObject("i18n");
                    d.page = p;
                    c.depts.add(d);
                    depts.put(d.id, d);
                }
                p.cats.add(c);
            }
            s.pages.add(p);
            pages.put(p.ltId, p);
        }
        schools.add(s);
    }

    private void seedDialogue(JsonObject o, LocalDateTime now) {
        Dialogue d = new Dialogue();
        d.caseId = nextCaseId++;
        d.commId = nextCommId++;
        d.customerId = num(o, "CustomerID", 0);
        d.dept = depts.get(num(o, "DEPARTMENTID", 0));
        if (d.dept == null) throw new IllegalStateException("seed dialogue with unknown DEPARTMENTID " + o.get("DEPARTMENTID"));
        d.title = str(o, "Title", ""); d.description = str(o, "Description", "");
        d.submissionType = num(o, "SubmissionType", 1); d.entryPoint = num(o, "CaseEntryPoint", 12);
        d.closed = bool(o, "closed"); d.archived = bool(o, "archived"); d.unread = bool(o, "unread");
        d.thankYou = bool(o, "thankYou"); d.anonymous = bool(o, "anonymous");
        d.created = at(now, o);
        Entry first = new Entry();
        first.at = d.created;
        first.message = d.description;
        d.entries.add(first);
        for (JsonElement te : arr(o, "timeline")) {
            JsonObject t = te.getAsJsonObject();
            Entry en = new Entry();
            en.at = at(now, t);
            en.staffId = num(t, "UserId", d.dept.owner);
            en.message = str(t, "Message", "");
            for (JsonElement fe : arr(t, "attachments")) {
                JsonObject f = fe.getAsJsonObject();
                en.files.add(addFile(str(f, "Name", "file.txt"), str(f, "text", "").getBytes(StandardCharsets.UTF_8), null).id);
            }
            d.entries.add(en);
        }
        d.entries.sort(Comparator.comparing(en -> en.at));
        if (num(o, "FeedbackScore", 0) > 0) {
            d.score = num(o, "FeedbackScore", 0);
            d.feedbackMsg = str(o, "FeedbackComment", "");
            Entry fb = new Entry();
            fb.at = d.updated().plusMinutes(30);
            fb.message = d.feedbackMsg;
            fb.score = d.score;
            d.entries.add(fb);
        }
        // Seed times are wall-clock times "daysAgo" days back; today's may lie ahead of now: shift them back.
        LocalDateTime last = d.updated();
        if (last.isAfter(now)) {
            Duration shift = Duration.between(now, last).plusMinutes(5);
            for (Entry en : d.entries) en.at = en.at.minus(shift);
            d.created = d.created.minus(shift);
        }
        dialogues.put(d.caseId, d);
    }

    private static LocalDateTime at(LocalDateTime now, JsonObject o) {
        int days = o.has("daysAgo") ? o.get("daysAgo").getAsInt() : 0;
        LocalTime time = o.has("at") ? LocalTime.parse(o.get("at").getAsString()) : LocalTime.of(9, 0);
        return now.toLocalDate().minusDays(days).atTime(time);
    }

    StoredFile addFile(String name, byte[] data, String type) {
        StoredFile f = new StoredFile();
        f.id = nextFileId++;
        f.name = name == null || name.isBlank() ? "file" + f.id : name.replaceAll("[/\\\\]", "_");
        String guessed = URLConnection.guessContentTypeFromName(f.name);
        if (type == null || type.isBlank() || type.startsWith("multipart/") || type.startsWith("application/octet-stream")) {
            type = guessed != null ? guessed : "application/octet-stream";
        }
        f.type = type.startsWith("text/") && !type.contains("charset") ? type + "; charset=utf-8" : type;
        f.data = data;
        files.put(f.id, f);
        return f;
    }

    // ------------------------------------------------------------------ small JSON readers for the seed

    static Iterable<JsonElement> arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    static boolean bool(JsonObject o, String key) { return o.has(key) && o.get(key).getAsBoolean(); }

    static int num(JsonObject o, String key, int def) { return o.has(key) ? o.get(key).getAsInt() : def; }
}

