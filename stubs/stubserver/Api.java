package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Model.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.function.Function;

/** Handlers of every CustomerAppService1.svc method; all read and change the in-memory Model. */
final class Api {
    static final int PAGE_SIZE = 15;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US),
            TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US),
            UPDATED = DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm a", Locale.US),
            WEEKDAY = DateTimeFormatter.ofPattern("EEEE", Locale.US);

    private final Model m;
    private final Map<String, Function<Req, JsonObject>> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Api(Model model) {
        m = model;
        routes.put("GetVersionDetails", this::versionDetails);
        routes.put("Login", this::login);
        routes.put("SilentLogin", this::silentLogin);
        routes.put("CreateAccount", this::createAccount);
        routes.put("ForgotPassword", this::forgotPassword);
        routes.put("ChangePassword", this::changePassword);
        routes.put("Logout", this::logout);
        routes.put("CustomerProfileDetails", this::profileDetails);
        routes.put("SaveCustomerInfo", this::saveCustomerInfo);
        routes.put("CheckCustomerVerification", this::checkVerification);
        routes.put("EditAndResendVerificationEmail", this::resendVerification);
        routes.put("NotificationSettingStatus", r -> notificationStatus(auth(r.in)));
        routes.put("UpdateNotificationSettings", this::updateNotifications);
        routes.put("GetInbox", this::inbox);
        routes.put("ArchiveDialogue", this::archive);
        routes.put("GetSearchInbox", this::search);
        routes.put("GetTimeline", this::timeline);
        routes.put("CustomerReply", this::customerReply);
        routes.put("GetCaseDetails", this::caseDetails);
        routes.put("DisplayFeedbackKeyWords", this::feedbackKeywords);
        routes.put("SendFeedback", this::sendFeedback);
        routes.put("GetAllLandingPageDetails", this::allLandingPageDetails);
        routes.put("CreateDialogue", this::createDialogue);
        routes.put("SearchLandingPage", this::searchLandingPage);
        routes.put("SearchByZipCode", r -> searchSchools(r, false));
        routes.put("SearchByLocation", r -> searchSchools(r, true));
        routes.put("ConnectDisconnectLetsTalkIDs", this::connectDisconnect);
        routes.put("DisplayAllLandingPages", this::displayAllLandingPages);
        routes.put("SendSupportMail", this::supportMail);
        routes.put("CustomerAppErrorLog", this::errorLog);
    }

    synchronized JsonObject call(Req r) {
        Function<Req, JsonObject> handler = routes.get(r.name);
        return handler == null ? null : handler.apply(r);
    }

    synchronized StoredFile file(String path) {
        String[] parts = path.split("/"); // "", "files", id, name
        try {
            return parts.length >= 3 ? m.files.get(Integer.parseInt(parts[2])) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Test hooks outside the service: /stub/verify, /stub/log. */
    synchronized JsonObject hook(Req r) {
        JsonObject in = r.in;
        switch (r.name.toLowerCase(Locale.ROOT)) {
            case "verify": { // ?CustomerID=43 or ?Email=... : marks the e-mail address verified
                Account a = in.has("CustomerID") ? m.accounts.get(n(in, 0, "CustomerID")) : byEmail(s(in, "Email"));
                if (a == null) throw new Fail("Not Found", "No such account.");
                a.verified = true;
                return ok("Val", "Verified " + a.email, "CustomerID", a.id);
            }
            case "log": {
                JsonArray accounts = new JsonArray();
                for (Account a : m.accounts.values()) {
                    accounts.add(json("CustomerID", a.id, "Email", a.email, "GUID", a.guid, "IsEmailVerified", a.verified,
                            "LoggedIn", a.loggedIn, "DeviceId", a.deviceId, "VerificationMails", a.verificationMails,
                            "Connected", String.join(",", a.connected)));
                }
                return ok("accounts", accounts, "supportMails", m.supportMails, "errorLogs", m.errorLogs, "passwordResets", m.passwordResets);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ version, account, session

    private JsonObject versionDetails(Req r) {
        int current = Integer.getInteger("stubserver.currentVersion", 209), min = Integer.getInteger("stubserver.minVersion", 1);
        Integer sent = null;
        try {
            sent = Integer.valueOf(s(r.in, "VersionCode").trim());
        } catch (RuntimeException ignored) { // absent or not numeric: nothing to compare
        }
        int update = Boolean.getBoolean("stubserver.maintenance") ? 3 : sent == null ? 0 : sent < min ? 2 : sent < current ? 1 : 0;
        String message = new String[]{"", "A new version of the app is available. Update now for the latest features.",
                "This version of the app is no longer supported. Please update to continue.",
                "The service is down for scheduled maintenance. Please try again later."}[update];
        return json("Status", "Success", "currentVersionCode", String.valueOf(current), "minimumVersionCode", String.valueOf(min),
                "isBeta", false, "isUpdate", update, "messageAndroid", message, "messageIOS", message);
    }

    private JsonObject login(Req r) {
        Account a = byEmail(s(r.in, "Email"));
        if (a != null && a.password.isEmpty()) throw new Fail("Login Failed", "This account signs in with Google or Facebook.");
        if (a == null || !a.password.equals(s(r.in, "Password"))) throw new Fail("Login Failed", "The e-mail address or password is incorrect.");
        return startSession(a, r.in, "Login successful.");
    }

    private JsonObject silentLogin(Req r) {
        Account a = byGuid(s(r.in, "GUID"));
        String email = opt(s(r.in, "Email")).trim().toLowerCase(Locale.ROOT);
        if (a == null || !a.email.equalsIgnoreCase(email)) {
            throw new Fail("Login Failed", "Your session has expired. Please log in again.");
        }
        if (!a.loggedIn) throw new Fail("Logged Out", "You have logged out. Please log in again.");
        return startSession(a, r.in, "Login successful.");
    }

    private JsonObject startSession(Account a, JsonObject in, String val) {
        a.loggedIn = true;
        if (s(in, "DeviceId") != null) a.deviceId = s(in, "DeviceId");
        int corp = a.mainCorpNo;
        for (String lt : a.connected) if (corp == 0 && m.pages.containsKey(lt)) corp = m.pages.get(lt).school.corpNo;
        return ok("Val", val, "MainCorpNo", corp, "CustomerID", a.id, "Email", a.email, "GUID", a.guid,
                "IsEmailVerified", a.verified, "IsCustomerTypeExist", !a.types.isBlank());
    }

    private JsonObject createAccount(Req r) {
        JsonObject in = r.in;
        int type = n(in, 3, "SignUpType");
        String email = opt(s(in, "Email")).trim();
        if (type == 1 || type == 2) { // social sign-up: Base64 (with a trailing newline) of the address
            try {
                String decoded = new String(Base64.getMimeDecoder().decode(email), StandardCharsets.UTF_8).trim();
                if (decoded.contains("@")) email = decoded;
            } catch (IllegalArgumentException ignored) { // keep the raw text
            }
        }
        if (!validEmail(email)) throw new Fail("Sign Up Failed", "Please enter a valid e-mail address.");
        Account existing = byEmail(email);
        if (existing != null && (type == 1 || type == 2)) {
            JsonObject reply = startSession(existing, in, "Welcome back.");
            reply.addProperty("IsLogin", true);
            return reply;
        }
        if (existing != null) throw new Fail("Sign Up Failed", "An account with this e-mail address already exists.");
        String password = opt(s(in, "Password"));
        if (type != 1 && type != 2 && password.isEmpty()) throw new Fail("Sign Up Failed", "Please enter a password.");
        Account a = new Account();
        a.id = m.nextCustomerId++;
        a.guid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        a.email = email; a.name = opt(s(in, "Name")).trim(); a.profile = opt(s(in, "ProfileURL")); a.signUpType = type;
        a.password = type == 1 || type == 2 ? "" : password;
        a.verified = type == 1 || type == 2; // provider addresses count as verified
        m.accounts.put(a.id, a);
        JsonObject reply = startSession(a, in, "Your account has been created.");
        reply.addProperty("IsLogin", false);
        return reply;
    }

    private JsonObject forgotPassword(Req r) {
        String email = opt(s(r.in, "EmailId", "Email")).trim();
        Account a = byEmail(email);
        if (a == null) throw new Fail("Reset Password", "No account was found for this e-mail address.");
        m.passwordResets.add(json("CustomerID", a.id, "Email", a.email, "At", LocalDateTime.now().format(STAMP)));
        return ok("Val", "Instructions to reset your password have been sent to " + a.email + ".");
    }

    private JsonObject changePassword(Req r) {
        Account a = auth(r.in);
        String old = opt(s(r.in, "OldPassword")), fresh = opt(s(r.in, "NewPassword"));
        if (a.password.isEmpty()) throw new Fail("Change Password", "This account signs in with Google or Facebook and has no password.");
        if (!a.password.equals(old)) throw new Fail("Change Password", "The current password is incorrect.");
        if (fresh.isEmpty()) throw new Fail("Change Password", "The new password must not be empty.");
        a.password = fresh;
        return ok("Val", "Your password has been changed.");
    }

    private JsonObject logout(Req r) {
        Account a = auth(r.in);
        a.loggedIn = false; a.deviceId = "";
        return ok("Val", "You have been logged out.");
    }

    private JsonObject profileDetails(Req r) {
        Account a = auth(r.in);
        return ok("TypeOfCustomer", a.types, "dialoguesSubmitted", dialoguesOf(a).size(), "customerName", a.name,
                "phone", a.phone, "zipCode", a.zip, "profileURL", url(r, a.profile), "Email", a.email);
    }

    private JsonObject saveCustomerInfo(Req r) {
        Account a = auth(r.in);
        JsonObject in = r.in;
        String types = s(in, "TypeOfCustomer");
        if (types != null && !types.matches("([1-4](,[1-4])*)?")) throw new Fail("Update Failed", "TypeOfCustomer must be ids 1-4 separated by commas.");
        if (!Boolean.TRUE.equals(b(in, "isFromSignUp"))) { // the type step after sign up or log in sets the type alone
            if (s(in, "customerEmail") != null) changeEmail(a, s(in, "customerEmail").trim());
            if (s(in, "customerName") != null) a.name = s(in, "customerName").trim();
            if (s(in, "phone") != null) a.phone = s(in, "phone").trim();
            if (s(in, "ZipCode") != null) a.zip = s(in, "ZipCode").trim();
        }
        if (types != null) a.types = types;
        return ok("Val", "Your profile has been updated.");
    }

    private JsonObject checkVerification(Req r) {
        Account a = auth(r.in);
        if (!a.verified) throw new Fail("Not Verified", "Your e-mail address has not been verified yet.");
        return ok("Val", "Your e-mail address is verified.", "IsEmailVerified", true);
    }

    private JsonObject resendVerification(Req r) {
        Account a = auth(r.in);
        changeEmail(a, opt(s(r.in, "Email")).trim());
        a.verificationMails++;
        return ok("Val", "A verification e-mail has been sent to " + a.email + ".", "Email", a.email);
    }

    /** A new address must be valid and free; it becomes unverified. */
    private void changeEmail(Account a, String email) {
        if (!validEmail(email)) throw new Fail("Invalid Email", "Please enter a valid e-mail address.");
        if (email.equalsIgnoreCase(a.email)) return;
        Account other = byEmail(email);
        if (other != null && other != a) throw new Fail("Email In Use", "This e-mail address is already registered.");
        a.email = email; a.verified = false; a.verificationMails++;
    }

    private JsonObject notificationStatus(Account a) {
        return ok("Reply_Received", a.replyAlert, "Feedback_Received", a.feedbackAlert);
    }

    private JsonObject updateNotifications(Req r) {
        Account a = auth(r.in);
        Boolean on = b(r.in, "MobileAlert");
        int id = n(r.in, 0, "NotificationId");
        if (on == null || (id != 1 && id != 2)) throw new Fail("Update Failed", "NotificationId must be 1 or 2 and MobileAlert a boolean.");
        if (id == 1) a.replyAlert = on; else a.feedbackAlert = on;
        return notificationStatus(a);
    }

    // ------------------------------------------------------------------ dialogues

    private JsonObject inbox(Req r) {
        Account a = auth(r.in);
        boolean archived = Boolean.TRUE.equals(b(r.in, "IsArchive"));
        int page = Math.max(1, n(r.in, 1, "PageNo"));
        LocalDateTime now = now(r.in);
        List<Dialogue> mine = dialoguesOf(a);
        int inboxUnread = 0, archivedUnread = 0;
        JsonArray rows = new JsonArray();
        int index = 0;
        for (Dialogue d : mine) {
            if (d.unread && d.archived) archivedUnread++;
            if (d.unread && !d.archived) inboxUnread++;
            if (d.archived != archived) continue;
            if (index >= (page - 1) * PAGE_SIZE && index < page * PAGE_SIZE) rows.add(row(d, now, a));
            index++;
        }
        return ok("InboxCount", inboxUnread, "ArchivedCount", archivedUnread, "LastUpdatedDate", now.format(STAMP),
                "PageNo", page, "TotalCount", index, "lstInbox", rows);
    }

    private JsonObject archive(Req r) {
        Account a = auth(r.in);
        Dialogue d = own(a, n(r.in, 0, "CaseId", "CaseID"));
        Boolean flag = b(r.in, "isArchived", "IsArchived");
        d.archived = flag == null || flag;
        return ok("Val", d.archived ? "The dialogue has been archived." : "The dialogue has been moved to the inbox.", "IsArchived", d.archived);
    }

    private JsonObject search(Req r) {
        Account a = auth(r.in);
        String text = opt(s(r.in, "SearchText")).trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) throw new Fail("Search Failed", "Please enter something to search for.");
        LocalDateTime now = now(r.in);
        JsonArray rows = new JsonArray();
        for (Dialogue d : dialoguesOf(a)) {
            boolean hit = d.title.toLowerCase(Locale.ROOT).contains(text) || d.description.toLowerCase(Locale.ROOT).contains(text);
            for (Entry e : d.entries) hit |= e.message.toLowerCase(Locale.ROOT).contains(text);
            if (hit) rows.add(row(d, now, a));
        }
        return ok("lstSearchData", rows);
    }

    private JsonObject timeline(Req r) {
        Account a = auth(r.in);
        int caseId = n(r.in, 0, "CaseId", "CaseID"), commId = n(r.in, 0, "CaseCommunicationId");
        Dialogue d = m.dialogues.get(caseId);
        for (Dialogue x : m.dialogues.values()) if (d == null && commId != 0 && x.commId == commId) d = x;
        d = own(a, d == null ? 0 : d.caseId);
        d.unread = false;
        LocalDateTime now = now(r.in);
        JsonArray items = new JsonArray();
        for (Entry e : d.entries) {
            boolean me = e.staffId == 0;
            Staff st = m.staff.get(e.staffId);
            String staffName = st == null ? "Staff" : st.name;
            String myName = d.anonymous ? "Anonymous" : a.name.isBlank() ? a.email : a.name;
            JsonArray attachments = new JsonArray();
            for (int id : e.files) {
                StoredFile f = m.files.get(id);
                attachments.add(json("Name", f.name, "Location", r.base() + f.path()));
            }
            items.add(json("Date1", e.at.format(DATE), "FeedbackScore", String.valueOf(e.score), "Message", e.message,
                    "ProfileName", me ? myName : staffName, "RepliedBy", me ? "me" : staffName,
                    "ThumbPic", me ? (d.anonymous ? "" : url(r, a.profile)) : st == null ? "" : url(r, st.thumb),
                    "Time", e.at.format(TIME), "UserId", String.valueOf(me ? a.id : e.staffId), "WeekInfo", weekInfo(e.at, now),
                    "IsBlueColor", me, "lstAttachment", attachments));
        }
        Page p = d.dept.page;
        return ok("CaseID", d.caseId, "CaseCommunicationId", d.commId, "DepartmentName", d.dept.name, "IsFeedback", d.feedbackPending(),
                "LandingPageName", p.name, "ThankYouMessage", d.thankYou ? p.thankYou : "",
                "ThankYouMessageDate", d.created.format(DATE), "ThankYouMessageTime", d.created.format(TIME),
                "Title", d.title, "isReplyEnabled", !d.closed, "isRTL", false, "Status", d.status(), "FeedbackScore", d.score,
                "lstTimeline", items);
    }

    private JsonObject customerReply(Req r) {
        Account a = auth(r.in);
        Dialogue d = own(a, n(r.in, 0, "CaseId", "CaseID"));
        if (d.closed) throw new Fail("Reply Failed", "This dialogue is closed for replies.");
        if (n(r.in, d.commId, "CaseCommunicationId") != d.commId) throw new Fail("Reply Failed", "This dialogue was not found.");
        Entry e = new Entry();
        e.at = LocalDateTime.now(); e.message = opt(s(r.in, "Message"));
        for (Multipart.Part p : r.files()) e.files.add(m.addFile(p.filename, p.data, p.contentType).id);
        if (e.message.isBlank() && e.files.isEmpty()) throw new Fail("Reply Failed", "Please write a message or attach a file.");
        d.entries.add(e);
        return ok("Val", "Your reply has been sent.", "CaseID", d.caseId, "CaseCommunicationId", d.commId);
    }

    private JsonObject caseDetails(Req r) {
        Account a = byGuid(s(r.in, "GUID"));
        if (a == null) throw invalidSession();
        Dialogue d = own(a, n(r.in, 0, "CaseID", "CaseId"));
        return ok("CaseID", d.caseId, "CaseCommunicationId", d.commId, "CaseOwner", d.dept.owner, "Description", d.description,
                "DialogueType", d.dialogueType, "IsArchived", d.archived, "MainCorpNo", d.dept.page.school.corpNo,
                "MergeDialogueCaseID", 0, "Status", d.status(), "SubmissionType", d.submissionType, "Title", d.title,
                "isReplyEnabled", !d.closed, "IsFeedback", d.feedbackPending(), "FeedbackScore", d.score, "DeptName", d.dept.name);
    }

    private JsonObject feedbackKeywords(Req r) {
        auth(r.in);
        int score = n(r.in, 0, "FeedbackScore", "FeedBackScore");
        String band = score <= 5 ? "negative" : score <= 7 ? "neutral" : "positive";
        JsonArray words = m.keywords.has(band) ? m.keywords.getAsJsonArray(band).deepCopy() : new JsonArray();
        if (words.size() == 0) for (String w : new String[]{"Helpful", "Clear", "Slow"}) words.add(w); // never empty
        return ok("keywordsarray", words, "Band", band);
    }

    private JsonObject sendFeedback(Req r) {
        Account a = auth(r.in);
        Dialogue d = own(a, n(r.in, 0, "CaseId", "CaseID"));
        int score = n(r.in, 0, "FeedBackScore", "FeedbackScore");
        if (score < 1 || score > 10) throw new Fail("Feedback Failed", "Please choose a score from 1 to 10.");
        d.score = score; d.feedbackMsg = opt(s(r.in, "Message")).trim(); d.keywords = opt(s(r.in, "Feedback_Keywords")).trim();
        Entry e = new Entry();
        e.at = LocalDateTime.now(); e.score = score;
        e.message = d.feedbackMsg.isEmpty() ? d.keywords : d.keywords.isEmpty() ? d.feedbackMsg : d.feedbackMsg + " (" + d.keywords + ")";
        d.entries.add(e);
        return ok("Val", "Thank you for your feedback.");
    }

    private JsonObject createDialogue(Req r) {
        Account a = auth(r.in);
        if (!a.verified) throw new Fail("Email Not Verified", "Please verify your e-mail address before starting a dialogue.");
        Dept dept = m.depts.get(n(r.in, 0, "DeptID", "DEPARTMENTID", "DepartmentID", "DeptId"));
        if (dept == null) throw new Fail("Create Dialogue Failed", "Unknown interest area (DeptID).");
        if (dept.custom) throw new Fail("Create Dialogue Failed", "This interest area is handled on its own page: " + dept.link);
        String message = opt(s(r.in, "Message", "Description")).trim();
        if (message.isEmpty() && r.files().isEmpty()) throw new Fail("Create Dialogue Failed", "Please write a message.");
        Dialogue d = new Dialogue();
        d.caseId = m.nextCaseId++; d.commId = m.nextCommId++; d.customerId = a.id; d.dept = dept;
        String title = opt(s(r.in, "Title")).trim();
        String firstLine = message.split("\\R", 2)[0];
        d.title = !title.isEmpty() ? title : firstLine.isEmpty() ? dept.name : firstLine.length() > 60 ? firstLine.substring(0, 60) + "..." : firstLine;
        d.description = message; d.submissionType = n(r.in, 1, "SubmissionType"); d.langId = n(r.in, 0, "LangID");
        d.anonymous = dept.anonymous || Boolean.TRUE.equals(b(r.in, "IsAnonymous"));
        d.thankYou = true;
        d.created = LocalDateTime.now();
        Entry e = new Entry();
        e.at = d.created; e.message = message;
        for (Multipart.Part p : r.files()) e.files.add(m.addFile(p.filename, p.data, p.contentType).id);
        d.entries.add(e);
        m.dialogues.put(d.caseId, d);
        return ok("Val", "Your dialogue has been submitted.", "CaseID", d.caseId, "CaseCommunicationId", d.commId,
                "MainCorpNo", dept.page.school.corpNo, "Title", d.title);
    }

    // ------------------------------------------------------------------ landing pages

    private JsonObject allLandingPageDetails(Req r) {
        Account a = auth(r.in);
        String lang = String.valueOf(n(r.in, 0, "LangID"));
        JsonArray pages = new JsonArray();
        for (String lt : a.connected) {
            Page p = m.pages.get(lt);
            if (p == null) continue;
            JsonArray cats = new JsonArray();
            for (Category c : p.cats) {
                JsonArray areas = new JsonArray();
                for (Dept d : c.depts) {
                    JsonObject tr = d.i18n.has(lang) ? d.i18n.getAsJsonObject(lang) : new JsonObject();
                    areas.add(json("DEPARTMENTID", d.id, "DEPTNAME", Model.str(tr, "DEPTNAME", d.name), "DepartmentLink", d.link,
                            "INTROMESSAGE", Model.str(tr, "INTROMESSAGE", d.intro), "IsShowIntro", d.showIntro,
                            "LetsTalkID", p.id, "MainCorpNo", p.school.corpNo, "IsCustomIA", d.custom, "isAnonymousCompuls", d.anonymous));
                }
                cats.add(json("DeptType", c.name, "DeptTypeId", c.id, "lstInterestAreas", areas));
            }
            pages.add(json("CorpNo", p.school.corpNo, "LandingPageId", p.id, "CorporateProfilePic", url(r, p.pic),
                    "LandingPageName", p.name, "LetsTalkId", p.ltId, "lstCategories", cats));
        }
        return ok("lstLandingPageName", pages);
    }

    private JsonObject searchLandingPage(Req r) {
        Account a = auth(r.in);
        Page p = m.pages.get(opt(s(r.in, "LetsTalkID", "LetsTalkId")).trim().toUpperCase(Locale.ROOT));
        if (p == null) throw new Fail("Not Found", "No landing page matches this ID.", true); // empty Errors: zero-results view
        return ok("Val", "Landing page found.", "MainCorpNo", p.school.corpNo, "SchoolName", p.school.name, "LandingPageId", p.id,
                "CorporateProfilePic", url(r, p.pic), "LandingPageName", p.name, "LetsTalkId", p.ltId, "isConnected", a.connected.contains(p.ltId));
    }

    private JsonObject searchSchools(Req r, boolean byLocation) {
        Account a = auth(r.in);
        String codes = s(r.in, "ZipCodes");
        if (codes == null || codes.isBlank()) {
            throw byLocation ? new Fail("Location", "No postal code was found for this location.") : new Fail("Zip Code", "Please enter a zip code.");
        }
        List<String> wanted = List.of(codes.trim().toUpperCase(Locale.ROOT).split("[,;\\s]+"));
        JsonArray schools = new JsonArray();
        for (School sc : m.schools) {
            boolean hit = false;
            for (String w : wanted) hit |= sc.zips.contains(w) || (byLocation && sc.postals.contains(w));
            if (!hit) continue;
            JsonArray pages = new JsonArray();
            for (Page p : sc.pages) {
                pages.add(json("LandingPageId", p.id, "LandingPageName", p.name, "LetsTalkId", p.ltId, "MainCorpNo", sc.corpNo,
                        "isConnected", a.connected.contains(p.ltId), "CorporateProfilePic", url(r, p.pic)));
            }
            schools.add(json("MainCorpNo", sc.corpNo, "SchoolName", sc.name, "CorporateProfilePic", url(r, sc.pic), "lstlandingpage", pages));
        }
        return ok("Val", schools.size() + " district(s) found.", "lstSchoolInfo", schools);
    }

    private JsonObject connectDisconnect(Req r) {
        Account a = auth(r.in);
        Page p = m.pages.get(opt(s(r.in, "LetsTalkId", "LetsTalkID")).trim().toUpperCase(Locale.ROOT));
        if (p == null) throw new Fail("Not Found", "No landing page matches this ID.");
        boolean delete = Boolean.TRUE.equals(b(r.in, "IsDelete"));
        if (!delete && !a.connected.contains(p.ltId) && a.connected.size() >= 5) {
            throw new Fail("Limit Reached", "You can connect to at most 5 landing pages.");
        }
        if (delete) a.connected.remove(p.ltId); else a.connected.add(p.ltId);
        return ok("Val", (delete ? "Disconnected from " : "Connected to ") + p.name + ".", "isConnected", !delete);
    }

    private JsonObject displayAllLandingPages(Req r) {
        Account a = auth(r.in);
        JsonArray list = new JsonArray();
        for (String lt : a.connected) {
            Page p = m.pages.get(lt);
            if (p != null) list.add(json("LandingPageId", p.id, "LandingPageName", p.name, "LetsTalkId", p.ltId,
                    "CorporateProfilePic", url(r, p.pic), "MainCorpNo", p.school.corpNo, "SchoolName", p.school.name));
        }
        return ok("lstLandingPageInfo", list);
    }

    // ------------------------------------------------------------------ support, error log

    private JsonObject supportMail(Req r) {
        Account a = auth(r.in);
        String comment = opt(s(r.in, "Comment"));
        if (comment.isBlank() && r.files().isEmpty()) throw new Fail("Support", "Please describe your request.");
        JsonArray files = new JsonArray();
        for (Multipart.Part p : r.files()) {
            StoredFile f = m.addFile(p.filename, p.data, p.contentType);
            files.add(json("Name", f.name, "Location", r.base() + f.path(), "Size", f.data.length));
        }
        JsonObject mail = json("CustomerID", a.id, "SupportType", opt(s(r.in, "SupportType")), "Comment", comment,
                "Email", opt(s(r.in, "Email")), "Name", opt(s(r.in, "Name")), "Phone", opt(s(r.in, "Phone")),
                "Device", opt(s(r.in, "Device")), "OSVersion", opt(s(r.in, "OSVersion")),
                "At", LocalDateTime.now().format(STAMP), "Files", files);
        m.supportMails.add(mail);
        return ok("Val", "Your message has been sent to support.");
    }

    private JsonObject errorLog(Req r) {
        m.errorLogs.add(json("At", LocalDateTime.now().format(STAMP), "Body", r.raw));
        return ok("Val", "Logged.");
    }

    // ------------------------------------------------------------------ lookups and rows

    private Account auth(JsonObject in) {
        Account a = byGuid(s(in, "GUID"));
        if (a == null || (in.has("CustomerID") && n(in, -1, "CustomerID") != a.id)) throw invalidSession();
        return a;
    }

    private static Fail invalidSession() {
        return new Fail("Invalid Session", "Your session is not valid. Please log in again.");
    }

    private Account byGuid(String guid) {
        if (guid == null || guid.isBlank()) return null;
        for (Account a : m.accounts.values()) if (a.guid.equalsIgnoreCase(guid.trim())) return a;
        return null;
    }

    private Account byEmail(String email) {
        if (email == null) return null;
        for (Account a : m.accounts.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private Dialogue own(Account a, int caseId) {
        Dialogue d = m.dialogues.get(caseId);
        if (d == null || d.customerId != a.id) throw new Fail("Not Found", "This dialogue was not found.");
        return d;
    }

    /** The customer's dialogues, most recently updated first. */
    private List<Dialogue> dialoguesOf(Account a) {
        List<Dialogue> list = new ArrayList<>();
        for (Dialogue d : m.dialogues.values()) if (d.customerId == a.id) list.add(d);
        list.sort(Comparator.comparing(Dialogue::updated).thenComparing(d -> d.caseId).reversed());
        return list;
    }

    /** One row as GetInbox and GetSearchInbox read it (union of both key sets). */
    private JsonObject row(Dialogue d, LocalDateTime now, Account a) {
        LocalDateTime u = d.updated();
        Page p = d.dept.page;
        return json("CaseCommunicationId", d.commId, "CaseID", d.caseId, "CaseOwner", d.dept.owner,
                "MainCorpNo", p.school.corpNo, "CorpNo", p.school.corpNo, "DeptName", d.dept.name, "DepartmentName", d.dept.name,
                "LandingPageName", p.name, "Description", d.description, "DialogueCategory", category(u, now),
                "DialogueType", d.dialogueType, "DialougeAge", age(u, now), "FeedbackScore", d.score, "IsArchived", d.archived,
                "isReplyEnabled", !d.closed, "IsFeedback", d.feedbackPending(), "IsFeedbackResubmit", d.closed && d.score > 0,
                "IsUpdated", d.unread, "LastUpdateDate", u.format(STAMP), "MergeDialogueCaseID", 0, "Status", d.status(),
                "Title", d.title, "Time", u.format(TIME), "UpdatedTime", u.format(UPDATED), "Date", u.format(DATE),
                "SubmissionType", d.submissionType, "CaseEntryPoint", d.entryPoint, "isRTL", false, "CustomerID", a.id);
    }

    /** 1 Today, 2 Yesterday, 3 Earlier This Week, 4 Last Week, 5 Earlier This Month, 6 Last Month, 7 Earlier This Year, 8 A Long Time Ago. */
    static int category(LocalDateTime when, LocalDateTime now) {
        LocalDate day = when.toLocalDate(), today = now.toLocalDate();
        LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        if (!day.isBefore(today)) return 1;
        if (day.equals(today.minusDays(1))) return 2;
        if (!day.isBefore(weekStart)) return 3;
        if (!day.isBefore(weekStart.minusWeeks(1))) return 4;
        if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) return 5;
        if (!day.isBefore(today.withDayOfMonth(1).minusMonths(1))) return 6;
        if (day.getYear() == today.getYear()) return 7;
        return 8;
    }

    private static String age(LocalDateTime when, LocalDateTime now) {
        long days = Math.max(0, ChronoUnit.DAYS.between(when.toLocalDate(), now.toLocalDate()));
        return days == 0 ? "Today" : days == 1 ? "1 day" : days + " days";
    }

    private static String weekInfo(LocalDateTime when, LocalDateTime now) {
        int c = category(when, now);
        return c == 1 ? "Today" : c == 2 ? "Yesterday" : when.format(WEEKDAY);
    }

    /** The device's "Mobiledate" when sent (so categories match the phone's calendar), else the server clock. */
    private static LocalDateTime now(JsonObject in) {
        try {
            return LocalDateTime.parse(s(in, "Mobiledate").trim(), STAMP);
        } catch (RuntimeException e) {
            return LocalDateTime.now();
        }
    }

    private static String url(Req r, String path) {
        return path == null ? "" : path.startsWith("/files/") ? r.base() + path : path;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // ------------------------------------------------------------------ JSON helpers

    static JsonObject ok(Object... kv) {
        JsonObject o = json("Success", true);
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject failure(Fail f) {
        JsonArray errors = new JsonArray();
        if (!f.emptyErrors) errors.add(json("ErrorCode", f.code, "ErrorDescription", f.getMessage()));
        return json("Success", false, "Val", f.getMessage(), "Errors", errors);
    }

    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** Never writes JSON null: the app's org.json turns it into the text "null". */
    static void put(JsonObject o, String key, Object v) {
        if (v == null) o.addProperty(key, "");
        else if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(key, (Number) v);
        else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
        else o.addProperty(key, v.toString());
    }

    /** First present, non-null value among the keys, as text (numbers and booleans too). */
    static String s(JsonObject in, String... keys) {
        for (String k : keys) {
            JsonElement e = in.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    static int n(JsonObject in, int def, String... keys) {
        String v = s(in, keys);
        try {
            return v == null ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Boolean b(JsonObject in, String... keys) {
        String v = s(in, keys);
        if (v == null) return null;
        if (v.equalsIgnoreCase("true") || v.equals("1")) return true;
        if (v.equalsIgnoreCase("false") || v.equals("0")) return false;
        return null;
    }

    private static String opt(String v) { return v == null ? "" : v; }
}
