// Part of the local stand-in server for the app's backend (see LocalServer).
package com.dallalor.zenratia.server;

import com.dallalor.zenratia.server.LocalServer.ApiException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The server's in-memory state: the seeded catalogue (provinces, courses, knowledge tree, papers,
 * questions with their answers, banners, notices, texts, prices) and everything users create.
 * Every request runs with this object locked.
 */
public final class Store {

    static final Map<String, String> STATIONS = new LinkedHashMap<>();

    static {
        STATIONS.put("random", "随机刷题");
        STATIONS.put("knowledge", "章节训练");
        STATIONS.put("type", "题型训练");
        STATIONS.put("test", "模拟测验");
        STATIONS.put("past", "历年真题");
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---- seed shapes (read by Gson from seed.json) ----
    static final class Seed {
        List<Province> provinces;
        List<Knowledge> knowledge;
        List<Question> questions;
        List<Paper> papers;
        List<Banner> banners;
        List<Message> notices;
        Map<String, String> protocols;
        List<String> feedbackTypes;
        List<Map<String, String>> appFeedbackTypes;
        List<Help> help;
        Prices prices;
        Version version;
        List<SeedUser> users;
    }

    static final class Province {
        String id, name;
        int limited = 3;
        List<Course> course = new ArrayList<>();
    }

    static final class Course {
        String id, name;
        transient String provinceId;
    }

    static final class Knowledge {
        String id, name, course_id;
        boolean vip;
        List<Knowledge> son = new ArrayList<>();
        transient Knowledge parent;
    }

    static final class Question {
        int id;
        String course, knowledge, stem, parse, topic, topid, audio;
        int type;
        List<String> options = new ArrayList<>();
        List<String> answer = new ArrayList<>();
        List<Map<String, String>> video;
    }

    static final class Section {
        String structureID, headline, replenish;
        int points;
        List<Integer> questions = new ArrayList<>();
    }

    static final class Paper {
        String paperStoreID, paperID, province, course, genre, mold, title, description;
        int allowExp, allowExpNum, points;
        List<Integer> questions;
        List<Section> structure;

        List<Integer> questionIds() {
            if (structure == null) return questions;
            List<Integer> all = new ArrayList<>();
            for (Section s : structure) all.addAll(s.questions);
            return all;
        }

        int pointsOf(int qid) {
            if (structure != null) {
                for (Section s : structure) if (s.questions.contains(qid)) return s.points;
            }
            return points;
        }

        int totalPoints() {
            int t = 0;
            for (int q : questionIds()) t += pointsOf(q);
            return t;
        }
    }

    static final class Banner {
        String img, url, value, label, province;
    }

    static final class Help {
        String id, quTitle, quContent;
    }

    static final class Prices {
        Map<String, String> normal_price;
        String super_rate;
        Map<String, String> course_discount;
        int point_conversion = 100;
        int present_days = 7;
        int order_timeout_minutes = 30;
    }

    static final class Version {
        String versionCode, minVersion, time, updateTip;
    }

    static final class SeedUser {
        String userID, telephone, password, nickName, sex, province, invitedBy;
        int point;
        List<String> course = new ArrayList<>();
        List<SeedGrade> grade = new ArrayList<>();
    }

    static final class SeedGrade {
        String grade, province, course;
        int days;
    }

    // ---- state shapes ----
    public static final class User {
        public String userID, telephone, nickName, sex = "", portrait, city = "", userDesc = "", email = "",
                university = "", graduateYear = "", examType = "", qq = "", deviceID = "", wxUnionId, qqUnionId,
                invitedBy, province = "";
        String pwdSalt, pwdHash;
        public int point, loadNum = 10, newly = 1, logins;
        public long createTime;
        public boolean inviteRewarded;
        public final List<String> courses = new ArrayList<>();
        public final List<Member> grade = new ArrayList<>();
        public final List<PointRecord> points = new ArrayList<>();
    }

    public static final class Member {
        public String grade, province, course;
        public LocalDate expiration;
    }

    public static final class PointRecord {
        public String event, time;
        public int point;
    }

    public static final class Card {
        public String cardID, userID, province, course, station, action, title, paperStoreID = "", knowledge = "";
        public int type;
        public List<Integer> questions = new ArrayList<>();
        public final Map<String, Answer> answers = new LinkedHashMap<>();
        public final Map<String, Long> dayTime = new TreeMap<>();
        public long createTime, completeTime, useTime;
    }

    public static final class Answer {
        public List<String> answer = new ArrayList<>(), img = new ArrayList<>();
        public Integer result;
        public long time;
    }

    public static final class Collect {
        public String userID, questionID, cardID;
        public long time;
    }

    public static final class Note {
        public String noteID, userID, questionID, cardID, content;
        public List<String> img = new ArrayList<>();
        public long time;
    }

    public static final class Plan {
        public String userID, province, endTime, remindTime;
        public int isRemind;
        public LocalDate created;
        public final Map<String, Integer> courseNum = new LinkedHashMap<>();
    }

    public static final class Order {
        public String orderID, userID, orderType, province, payType, tradeType, status, payOrderID = "", payTime = "",
                createTime, expiration = "";
        public List<String> courses = new ArrayList<>();
        public Integer month, pack;
        public int months;
        public BigDecimal orderPrice, realPrice;
        public long createMs;
    }

    public static final class Message {
        public String id, title, content, publish_time, province, userID;
        public final Set<String> readBy = new HashSet<>();
    }

    static final class Upload {
        String key, mime;
        byte[] bytes;
    }

    // ---- the data ----
    final String base;
    final Seed seed;
    Clock clock = Clock.systemDefaultZone();
    private long seq = 100000;
    private final SecureRandom random = new SecureRandom();

    final Map<String, Province> provinces = new LinkedHashMap<>();
    final Map<String, Course> courses = new LinkedHashMap<>();
    final Map<String, Knowledge> knowledge = new LinkedHashMap<>();
    final Map<Integer, Question> questions = new LinkedHashMap<>();
    final Map<String, Paper> papers = new LinkedHashMap<>();

    public final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();
    public final Map<String, Card> cards = new LinkedHashMap<>();
    public final List<Collect> collects = new ArrayList<>();
    public final Map<String, Note> notes = new LinkedHashMap<>();
    public final Map<String, Plan> plans = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, String> wxTokens = new HashMap<>();

    Store(String base) {
        this.base = base;
        this.seed = LocalServer.GSON.fromJson(readSeed(), Seed.class);
        for (Province p : seed.provinces) {
            provinces.put(p.id, p);
            for (Course c : p.course) {
                c.provinceId = p.id;
                courses.put(c.id, c);
            }
        }
        for (Knowledge k : seed.knowledge) indexKnowledge(k, null);
        for (Question q : seed.questions) questions.put(q.id, q);
        for (Paper p : seed.papers) papers.put(p.paperStoreID, p);
        messages.addAll(seed.notices);
        for (SeedUser su : seed.users) {
            User u = new User();
            u.userID = su.userID;
            u.telephone = su.telephone;
            u.nickName = su.nickName;
            u.sex = su.sex == null ? "" : su.sex;
            u.portrait = base + "/static/avatar.png";
            u.province = su.province == null ? "" : su.province;
            u.courses.addAll(su.course);
            u.invitedBy = su.invitedBy;
            u.newly = 0;
            u.createTime = nowSec();
            hashPassword(u, su.password);
            addPoints(u, su.point, "初始积分");
            for (SeedGrade g : su.grade) {
                Member m = new Member();
                m.grade = g.grade;
                m.province = g.province;
                m.course = g.course;
                m.expiration = today().plusDays(g.days);
                u.grade.add(m);
            }
            users.put(u.userID, u);
        }
    }

    private void indexKnowledge(Knowledge k, Knowledge parent) {
        k.parent = parent;
        if (k.course_id == null && parent != null) k.course_id = parent.course_id;
        knowledge.put(k.id, k);
        if (k.son == null) k.son = new ArrayList<>();
        for (Knowledge s : k.son) indexKnowledge(s, k);
    }

    /** seed.json from the class path (beside this class), else from stubs/server in the working directory. */
    private static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(LocalServer.readAll(in), StandardCharsets.UTF_8);
            File f = new File("stubs/server/com/dallalor/zenratia/server/seed.json");
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found on the class path nor in stubs/server", e);
        }
    }

    // ---- time, ids, hashing ----
    /** Replaces the clock (tests may move time, e.g. to see a plan's calendar or an order expire). */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    long nowMs() {
        return clock.millis();
    }

    long nowSec() {
        return nowMs() / 1000;
    }

    LocalDate today() {
        return LocalDate.now(clock);
    }

    String nowText() {
        return LocalDateTime.now(clock).format(TIME);
    }

    LocalDate dayOf(long sec) {
        return Instant.ofEpochSecond(sec).atZone(clock.getZone()).toLocalDate();
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String md5(String s) {
        return hex("MD5", s);
    }

    static String sha1(String s) {
        return hex("SHA-1", s);
    }

    private static String hex(String algo, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algo).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seed paths ("/static/...") as absolute URLs on this server. */
    String url(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String mask(String phone) {
        return phone == null || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- catalogue ----
    Map<String, Object> dataBean(String id, String name) {
        return map("id", id, "name", name);
    }

    String provinceName(String id) {
        Province p = provinces.get(id);
        return p == null ? "" : p.name;
    }

    String courseName(String id) {
        Course c = courses.get(id);
        return c == null ? "" : c.name;
    }

    Course course(String province, String course) throws ApiException {
        Course c = courses.get(course);
        if (c == null || (province != null && !province.isEmpty() && !c.provinceId.equals(province))) {
            throw new ApiException(404, "地区或科目不存在");
        }
        return c;
    }

    Question question(String id) {
        try {
            return questions.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- users, tokens, SMS codes, passwords ----
    User userByToken(String token) {
        String id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.telephone != null && u.telephone.equals(phone)) return u;
        return null;
    }

    User createUser(String phone) throws ApiException {
        if (phone == null || !phone.matches("1\\d{10}")) throw new ApiException(500, "手机号格式不正确");
        User u = new User();
        u.userID = nextId();
        u.telephone = phone;
        u.nickName = "用户" + phone.substring(7);
        u.portrait = base + "/static/avatar.png";
        u.createTime = nowSec();
        users.put(u.userID, u);
        addPoints(u, 100, "注册奖励");
        notify(u.userID, "欢迎加入", "<p>注册成功，已赠送100积分。新用户可在选择科目后领取免费会员。</p>");
        return u;
    }

    /** Issues a fresh token; the first login of an account is marked isNewUser=1. */
    String login(User u, String deviceID) {
        String token = sha1(u.userID + ":" + nowMs() + ":" + random.nextLong());
        tokens.put(token, u.userID);
        u.logins++;
        if (deviceID != null && !deviceID.isEmpty()) u.deviceID = deviceID;
        return token;
    }

    void logout(String token) {
        tokens.remove(token);
    }

    void setPassword(User u, String pwd) throws ApiException {
        if (pwd == null || pwd.length() < 6) throw new ApiException(500, "密码至少6位");
        hashPassword(u, pwd);
    }

    private void hashPassword(User u, String pwd) {
        u.pwdSalt = randomDigits(8);
        u.pwdHash = sha1(u.pwdSalt + pwd);
    }

    boolean checkPassword(User u, String pwd) {
        return u.pwdHash != null && pwd != null && u.pwdHash.equals(sha1(u.pwdSalt + pwd));
    }

    /** A six-digit code valid for ten minutes; it goes out by SMS only (see smsCode), and useCode checks it. */
    String issueCode(String phone) throws ApiException {
        if (phone == null || !phone.matches("1\\d{10}")) throw new ApiException(500, "手机号格式不正确");
        String code = randomDigits(6);
        smsCodes.put(phone, new String[]{code, String.valueOf(nowMs() + 10 * 60_000L)});
        return code;
    }

    /** The code last sent to a phone and not yet used (what the user would read in the SMS), or null. */
    public String smsCode(String phone) {
        synchronized (this) {
            String[] c = smsCodes.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** The bytes stored under an uploaded object's key (the part of its URL after "/oss/"), or null. */
    public byte[] uploaded(String key) {
        synchronized (this) {
            Upload u = uploads.get(key);
            return u == null ? null : u.bytes;
        }
    }

    void useCode(String phone, String code) throws ApiException {
        String[] c = smsCodes.get(phone);
        if (c == null || code == null || !c[0].equals(code)) throw new ApiException(500, "验证码错误");
        if (Long.parseLong(c[1]) < nowMs()) throw new ApiException(500, "验证码已过期");
        smsCodes.remove(phone);
    }

    // ---- points, messages, membership ----
    void addPoints(User u, int point, String event) {
        u.point += point;
        PointRecord r = new PointRecord();
        r.event = event;
        r.point = point;
        r.time = nowText();
        u.points.add(0, r);
    }

    void notify(String userID, String title, String content) {
        Message m = new Message();
        m.id = nextId();
        m.userID = userID;
        m.province = "0";
        m.title = title;
        m.content = content;
        m.publish_time = nowText();
        messages.add(m);
    }

    Member member(User u, String province, String course) {
        if (u == null) return null;
        for (Member m : u.grade) {
            if (m.province.equals(province) && m.course.equals(course) && !m.expiration.isBefore(today())) return m;
        }
        return null;
    }

    /** Opens or extends a membership; "super" over "normal" lifts the grade, "upgrade" lifts it without adding time. */
    Member grant(User u, String grade, String province, String course, int days) {
        Member m = member(u, province, course);
        if (m == null) {
            u.grade.removeIf(x -> x.province.equals(province) && x.course.equals(course));
            m = new Member();
            m.province = province;
            m.course = course;
            m.grade = "normal";
            m.expiration = today();
            u.grade.add(m);
        }
        if ("super".equals(grade) || "upgrade".equals(grade)) m.grade = "super";
        if (!"upgrade".equals(grade)) m.expiration = m.expiration.plusDays(days);
        return m;
    }

    // ---- the user as the app reads it (UserInfoBean) ----
    Map<String, Object> userBean(User u, String token) {
        List<Object> grade = new ArrayList<>();
        for (Member m : u.grade) {
            if (m.expiration.isBefore(today())) continue;
            grade.add(map("grade", m.grade, "expiration", m.expiration.format(DAY),
                    "province", List.of(dataBean(m.province, provinceName(m.province))),
                    "course", List.of(dataBean(m.course, courseName(m.course)))));
        }
        List<Object> seting_course = new ArrayList<>();
        for (String c : u.courses) seting_course.add(dataBean(c, courseName(c)));
        List<Object> seting_province = new ArrayList<>();
        if (!u.province.isEmpty()) seting_province.add(dataBean(u.province, provinceName(u.province)));
        Map<String, Object> m = map("telephone", u.telephone, "userName", u.telephone, "userID", u.userID,
                "userStatus", "1", "portrait", u.portrait, "userDesc", u.userDesc, "city", u.city, "point", u.point,
                "token", token, "userDeviceID", u.deviceID, "grade", grade, "nickName", u.nickName,
                "QQCode", u.qqUnionId == null ? "" : u.qqUnionId, "sex", u.sex, "examType", u.examType,
                "university", u.university, "graduateYear", u.graduateYear, "email", u.email, "rongyunToken", "",
                "jPushRegID", "", "qq", u.qq, "isNewUser", u.logins <= 1 ? 1 : 0, "code", "", "newly", u.newly);
        m.put("seting", map("once_load_num", u.loadNum, "course", seting_course, "province", seting_province));
        return m;
    }

    // ---- answer cards ----
    Card newCard(User u, String province, String course, String station, String title, List<Integer> qids) {
        Card c = new Card();
        c.cardID = nextId();
        c.userID = u.userID;
        c.province = province;
        c.course = course;
        c.station = station;
        c.action = station;
        c.title = title;
        c.questions = new ArrayList<>(qids);
        c.createTime = nowSec();
        cards.put(c.cardID, c);
        return c;
    }

    Card card(User u, String cardID) throws ApiException {
        Card c = cardID == null ? null : cards.get(cardID);
        if (c == null || !c.userID.equals(u.userID)) throw new ApiException(404, "答题卡不存在");
        return c;
    }

    List<Card> cardsOf(User u) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards.values()) if (c.userID.equals(u.userID)) list.add(c);
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime) != 0
                ? Long.compare(b.createTime, a.createTime) : b.cardID.compareTo(a.cardID));
        return list;
    }

    int rightNum(Card c) {
        int n = 0;
        for (Answer a : c.answers.values()) if (a.result != null && a.result == 1) n++;
        return n;
    }

    /** Objective answers are graded against the stored answer (1 right, -1 wrong); subjective ones keep the user's own 1/-1. */
    static Integer grade(Question q, List<String> answer, Integer selfResult) {
        if (q.type == 1 || q.type == 2 || q.type == 3) {
            if (answer == null || answer.isEmpty()) return null;
            return new TreeSet<>(answer).equals(new TreeSet<>(q.answer)) ? 1 : -1;
        }
        return selfResult != null && (selfResult == 1 || selfResult == -1) ? selfResult : null;
    }

    double score(Card c) {
        Paper p = papers.get(c.paperStoreID);
        double s = 0;
        for (Map.Entry<String, Answer> e : c.answers.entrySet()) {
            Question q = question(e.getKey());
            Answer a = e.getValue();
            if (q == null || a.result == null || a.result != 1) continue;
            s += p == null ? 1 : p.pointsOf(q.id);
        }
        return s;
    }

    String body(Card c) {
        if (c.completeTime > 0) return STATIONS.getOrDefault(c.station, "") + " · 正确" + rightNum(c) + "/" + c.questions.size() + "题";
        return STATIONS.getOrDefault(c.station, "") + " · 已答" + c.answers.size() + "/" + c.questions.size() + "题";
    }

    /** ReviewBean: how the app reopens the card (action plus the parameters it started with). */
    Map<String, Object> review(Card c) {
        return map("action", c.action, "body", map("cardID", c.cardID, "course", c.course, "province", c.province,
                "paperStoreID", c.paperStoreID, "knowledge", c.knowledge, "type", c.type));
    }

    /** StudyRecordFlowBean: one practice in the study log. */
    Map<String, Object> flowBean(Card c) {
        return map("body", body(c), "cardID", c.cardID, "complete_time", c.completeTime,
                "contentID", contentID(c), "course", c.course, "create_time", c.createTime, "province", c.province,
                "question_num", c.questions.size(), "review", review(c), "right_num", rightNum(c),
                "station", c.station, "title", c.title, "userID", c.userID);
    }

    String contentID(Card c) {
        switch (c.station) {
            case "test":
            case "past":
                return c.paperStoreID;
            case "knowledge":
                return c.knowledge;
            case "type":
                return String.valueOf(c.type);
            default:
                return c.station;
        }
    }

    /** Adds practice time to a card and to the day it was spent on. */
    void addTime(Card c, long seconds) {
        if (seconds <= 0) return;
        c.useTime += seconds;
        c.dayTime.merge(today().format(DAY), seconds, Long::sum);
    }

    // ---- questions as the app reads them (PaperQuestionItemBean) ----
    Map<String, Object> questionItem(Question q, User u, Card card) {
        int myCount = 0, myRight = 0, netCount = 0, netRight = 0;
        Map<String, Integer> wrongPicks = new HashMap<>();
        String qid = String.valueOf(q.id);
        for (Card c : cards.values()) {
            Answer a = c.answers.get(qid);
            if (a == null || a.result == null) continue;
            netCount++;
            if (a.result == 1) netRight++;
            if (u != null && c.userID.equals(u.userID)) {
                myCount++;
                if (a.result == 1) myRight++;
            }
            if (a.result == -1 && q.type <= 2) {
                for (String pick : a.answer) if (!q.answer.contains(pick)) wrongPicks.merge(pick, 1, Integer::sum);
            }
        }
        List<String> fallibility = new ArrayList<>();
        int max = 0;
        for (int n : wrongPicks.values()) max = Math.max(max, n);
        for (Map.Entry<String, Integer> e : new TreeMap<>(wrongPicks).entrySet()) if (e.getValue() == max) fallibility.add(e.getKey());

        List<Object> video = q.video == null ? null : new ArrayList<>();
        if (q.video != null) {
            for (Map<String, String> v : q.video) video.add(map("vid", v.get("vid"), "title", v.get("title"), "coverURL", url(v.get("coverURL"))));
        }
        Map<String, Object> m = map("questionID", qid, "topid", q.topid == null ? "" : q.topid, "course", q.course,
                "topic", q.topic, "stem", q.stem, "audio", url(q.audio), "parse", q.parse, "options", q.options,
                "fallibility", fallibility, "reference", q.answer, "video", video, "type", q.type, "status", 0,
                "collect", u != null && collected(u, qid) ? 1 : 0, "openVip", false);
        Map<String, Object> stats = map("net", map("count", netCount, "rightCount", netRight));
        if (u != null) stats.put("my", map("count", myCount, "rightCount", myRight));
        m.put("statistics", stats);
        Note n = u == null ? null : noteOf(u, qid);
        if (n != null) m.put("note", noteBean(n));
        Answer a = card == null ? null : card.answers.get(qid);
        if (a != null) m.put("cardAnswer", answerBean(a));
        return m;
    }

    static Map<String, Object> answerBean(Answer a) {
        return map("answer", a.answer, "img", a.img, "result", a.result);
    }

    boolean collected(User u, String qid) {
        for (Collect c : collects) if (c.userID.equals(u.userID) && c.questionID.equals(qid)) return true;
        return false;
    }

    Note noteOf(User u, String qid) {
        for (Note n : notes.values()) if (n.userID.equals(u.userID) && n.questionID.equals(qid)) return n;
        return null;
    }

    static Map<String, Object> noteBean(Note n) {
        return map("img", n.img, "noteID", n.noteID, "questionID", n.questionID, "content", n.content);
    }

    // ---- payment (points pay through OrderApi; WeChat Pay and Alipay answer unpaid) ----
    void pay(Order o, String payType, String payOrderID) {
        User u = users.get(o.userID);
        o.status = "已支付";
        o.payType = payType;
        o.payOrderID = payOrderID;
        o.payTime = nowText();
        Member last = null;
        for (String course : o.courses) last = grant(u, o.orderType, o.province, course, o.months * 30);
        if (last != null) o.expiration = last.expiration.format(DAY);
        notify(u.userID, "会员开通成功", "<p>订单" + o.orderID + "已支付，" + provinceName(o.province) + "会员有效期至"
                + o.expiration + "。</p>");
    }
}
