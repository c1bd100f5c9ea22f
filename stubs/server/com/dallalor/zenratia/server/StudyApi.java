// Part of the local stand-in server for the app's backend (see LocalServer).
package com.dallalor.zenratia.server;

import com.dallalor.zenratia.server.LocalServer.ApiException;
import com.dallalor.zenratia.server.LocalServer.Req;
import com.dallalor.zenratia.server.Store.Answer;
import com.dallalor.zenratia.server.Store.Card;
import com.dallalor.zenratia.server.Store.Collect;
import com.dallalor.zenratia.server.Store.Note;
import com.dallalor.zenratia.server.Store.Plan;
import com.dallalor.zenratia.server.Store.Question;
import com.dallalor.zenratia.server.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.dallalor.zenratia.server.Store.map;

/** Favourites, wrong questions, notes, their station counts, statistics and study plans. */
final class StudyApi {
    private final Store s;

    StudyApi(Store s) {
        this.s = s;
    }

    void register(LocalServer srv) {
        srv.route("api/collect/add", this::addCollect);
        srv.route("api/collect/remove", r -> {
            User u = r.user();
            String qid = r.need("questionID");
            if (!s.collects.removeIf(c -> c.userID.equals(u.userID) && c.questionID.equals(qid))) {
                throw new ApiException(500, "未收藏该题");
            }
            return null;
        });
        srv.route("api/collect", r -> LocalServer.page(groupList(r, "collect"), r));
        srv.route("api/wrong", r -> LocalServer.page(groupList(r, "wrong"), r));
        srv.route("api/note", r -> LocalServer.page(noteList(r), r));
        srv.route("api/note/create", r -> editNote(r, true));
        srv.route("api/note/update", r -> editNote(r, false));
        srv.route("api/collect/view", r -> view(r, "collect"));
        srv.route("api/wrong/view", r -> view(r, "wrong"));
        srv.route("api/note/view", r -> view(r, "note"));
        srv.route("api/collect/station", r -> stations(r, "collect"));
        srv.route("api/wrong/station", r -> stations(r, "wrong"));
        srv.route("api/note/station", r -> stations(r, "note"));
        srv.route("api/statistics/index", this::statisticsIndex);
        srv.route("api/statistics/daily", this::statisticsDaily);
        srv.route("api/study_plan/get", r -> {
            Plan p = s.plans.get(r.user().userID + "|" + r.need("province_id"));
            if (p == null) throw new ApiException(404, "尚未制定计划");
            return planBean(p);
        });
        srv.route("api/study_plan/add", r -> editPlan(r, true));
        srv.route("api/study_plan/edit", r -> editPlan(r, false));
        srv.route("api/study_plan/index", this::planIndex);
        srv.route("api/study_plan/calendar", r -> {
            Plan p = s.plans.get(r.user().userID + "|" + r.need("province_id"));
            try {
                return p == null ? new ArrayList<>() : month(p, YearMonth.parse(r.need("month")));
            } catch (DateTimeParseException e) {
                throw new ApiException(400, "月份格式应为yyyy-MM");
            }
        });
    }

    // ---- favourites, wrong questions, notes ----
    private Object addCollect(Req r) throws ApiException {
        User u = r.user();
        Card c = s.card(u, r.need("cardID"));
        String qid = r.need("questionID");
        Question q = s.question(qid);
        if (q == null || !c.questions.contains(q.id)) throw new ApiException(500, "题目不在答题卡中");
        if (s.collected(u, qid)) throw new ApiException(500, "已收藏");
        Collect x = new Collect();
        x.userID = u.userID;
        x.questionID = qid;
        x.cardID = c.cardID;
        x.time = s.nowSec();
        s.collects.add(x);
        return null;
    }

    /** Question ids the user has in one card for the given book (collect, wrong, note). */
    private List<String> inBook(User u, Card c, String book) {
        List<String> ids = new ArrayList<>();
        for (int id : c.questions) {
            String qid = String.valueOf(id);
            boolean in;
            if ("collect".equals(book)) {
                in = false;
                for (Collect x : s.collects) in |= x.userID.equals(u.userID) && x.cardID.equals(c.cardID) && x.questionID.equals(qid);
            } else if ("wrong".equals(book)) {
                Answer a = c.answers.get(qid);
                in = a != null && a.result != null && a.result == -1;
            } else {
                Note n = s.noteOf(u, qid);
                in = n != null && c.cardID.equals(n.cardID);
            }
            if (in) ids.add(qid);
        }
        return ids;
    }

    private boolean matches(Card c, Req r) {
        String province = r.str("province"), course = r.str("course"), station = r.str("station");
        return (province == null || province.isEmpty() || province.equals(c.province))
                && (course == null || course.isEmpty() || course.equals(c.course))
                && (station == null || station.isEmpty() || station.equals(c.station));
    }

    /** One entry per answer card that holds favourites (ExerciseCollectBean) or wrong answers (ExerciseWrongBean). */
    private List<Object> groupList(Req r, String book) throws ApiException {
        User u = r.user();
        List<Object> list = new ArrayList<>();
        for (Card c : s.cardsOf(u)) {
            if (!matches(c, r)) continue;
            List<String> ids = inBook(u, c, book);
            if (ids.isEmpty()) continue;
            list.add(map("contentID", s.contentID(c), "course", s.courseName(c.course), "province", s.provinceName(c.province),
                    "station", c.station, "cardID", c.cardID, "noteID", "", "content", s.question(ids.get(0)).stem,
                    "title", c.title, "collect".equals(book) ? "collect_num" : "wrong_num", ids.size(), "body", s.body(c)));
        }
        return list;
    }

    /** One entry per note (PaperNoteBean). */
    private List<Object> noteList(Req r) throws ApiException {
        User u = r.user();
        List<Note> mine = new ArrayList<>();
        for (Note n : s.notes.values()) if (n.userID.equals(u.userID)) mine.add(n);
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> list = new ArrayList<>();
        for (Note n : mine) {
            Card c = s.cards.get(n.cardID);
            if (c == null || !matches(c, r)) continue;
            list.add(map("body", s.question(n.questionID).stem, "station", c.station, "question_num", 1,
                    "course", s.courseName(c.course), "noteID", n.noteID, "contentID", s.contentID(c), "title", c.title,
                    "province", s.provinceName(c.province), "content", n.content, "cardID", c.cardID, "img", n.img));
        }
        return list;
    }

    private Object editNote(Req r, boolean create) throws ApiException {
        User u = r.user();
        Note n;
        if (create) {
            Card c = s.card(u, r.need("cardID"));
            String qid = r.need("questionID");
            Question q = s.question(qid);
            if (q == null || !c.questions.contains(q.id)) throw new ApiException(500, "题目不在答题卡中");
            n = s.noteOf(u, qid);
            if (n == null) {
                n = new Note();
                n.noteID = s.nextId();
                n.userID = u.userID;
                n.questionID = qid;
                s.notes.put(n.noteID, n);
            }
            n.cardID = c.cardID;
        } else {
            n = s.notes.get(r.need("noteID"));
            if (n == null || !n.userID.equals(u.userID)) throw new ApiException(404, "笔记不存在");
        }
        String content = r.str("content", "");
        List<String> img = r.list("img");
        if (content.trim().isEmpty() && img.isEmpty()) throw new ApiException(500, "笔记内容不能为空");
        n.content = content;
        n.img = img;
        n.time = s.nowSec();
        return Store.noteBean(n);
    }

    /** The questions of one card that are in the book, as the app reviews them (with the card's answers). */
    private Object view(Req r, String book) throws ApiException {
        User u = r.user();
        Card c = s.card(u, r.need("cardID"));
        List<String> ids = inBook(u, c, book);
        String noteID = r.str("noteID");
        if ("note".equals(book) && noteID != null && !noteID.isEmpty()) {
            Note n = s.notes.get(noteID);
            if (n == null || !n.userID.equals(u.userID)) throw new ApiException(404, "笔记不存在");
            ids.retainAll(List.of(n.questionID));
        }
        List<Object> items = new ArrayList<>();
        for (String id : ids) items.add(s.questionItem(s.question(id), u, c));
        return items;
    }

    /** Counts per station (random, knowledge, type, test, past) for the station screen. */
    private Object stations(Req r, String book) throws ApiException {
        User u = r.user();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Store.STATIONS.keySet().forEach(k -> counts.put(k, 0));
        for (Card c : s.cardsOf(u)) {
            if (!matches(c, r) || !counts.containsKey(c.station)) continue;
            counts.merge(c.station, inBook(u, c, book).size(), Integer::sum);
        }
        List<Object> list = new ArrayList<>();
        counts.forEach((k, v) -> list.add(map("title", Store.STATIONS.get(k), "station", k, "count", v)));
        return list;
    }

    // ---- statistics, all computed from recorded answers and time ----
    private static final class Tally {
        int questionNum, rightNum;
        long useTime;
        final Set<LocalDate> days = new TreeSet<>();

        Map<String, Object> bean(String name, String station) {
            return map("name", name, "station", station, "questionNum", questionNum, "rightNum", rightNum,
                    "useTime", (int) useTime, "days", String.valueOf(days.size()));
        }
    }

    private List<Card> scope(User u, String province, String course) {
        List<Card> list = new ArrayList<>();
        for (Card c : s.cardsOf(u)) {
            if (province != null && !province.isEmpty() && !province.equals(c.province)) continue;
            if (course != null && !course.isEmpty() && !course.equals(c.course)) continue;
            list.add(c);
        }
        return list;
    }

    /** Totals over cards; with a day given, only answers given and time spent on that day count. */
    private Tally tally(List<Card> cards, LocalDate day, String station) {
        Tally t = new Tally();
        for (Card c : cards) {
            if (station != null && !station.equals(c.station)) continue;
            for (Answer a : c.answers.values()) {
                if (a.result == null) continue;
                LocalDate d = s.dayOf(a.time);
                if (day != null && !day.equals(d)) continue;
                t.questionNum++;
                if (a.result == 1) t.rightNum++;
                t.days.add(d);
            }
            for (Map.Entry<String, Long> e : c.dayTime.entrySet()) {
                if (day == null || day.format(Store.DAY).equals(e.getKey())) t.useTime += e.getValue();
            }
        }
        return t;
    }

    private Object statisticsIndex(Req r) throws ApiException {
        User u = r.user();
        String province = r.need("province"), course = r.str("course");
        List<Card> mine = scope(u, province, course);
        Map<String, Float> daily = new LinkedHashMap<>();
        for (int i = 6; i >= 0; i--) {
            LocalDate d = s.today().minusDays(i);
            daily.put(d.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")), (float) tally(mine, d, null).useTime);
        }
        Tally best = null;
        String bestName = "";
        for (User other : s.users.values()) {
            Tally t = tally(scope(other, province, course), null, null);
            if (best == null || t.questionNum > best.questionNum) {
                best = t;
                bestName = other.nickName;
            }
        }
        List<Object> history = new ArrayList<>();
        for (Card c : mine) {
            if (history.size() >= 10) break;
            if (!c.answers.isEmpty() || c.completeTime > 0) history.add(s.flowBean(c));
        }
        return map("daily", daily, "history", history, "max", best.bean(bestName, null),
                "my", tally(mine, null, null).bean(u.nickName, null));
    }

    private Object statisticsDaily(Req r) throws ApiException {
        User u = r.user();
        LocalDate day;
        try {
            day = LocalDate.parse(r.need("date"));
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "日期格式应为yyyy-MM-dd");
        }
        List<Card> mine = scope(u, r.need("province"), r.str("course"));
        List<Object> stations = new ArrayList<>();
        for (Map.Entry<String, String> e : Store.STATIONS.entrySet()) {
            stations.add(tally(mine, day, e.getKey()).bean(e.getValue(), e.getKey()));
        }
        return map("all", tally(mine, day, null).bean("全部", null), "station", stations);
    }

    // ---- study plans ----
    private Object editPlan(Req r, boolean add) throws ApiException {
        User u = r.user();
        String province = r.need("province_id");
        if (!s.provinces.containsKey(province)) throw new ApiException(404, "地区不存在");
        String key = u.userID + "|" + province;
        Plan p = s.plans.get(key);
        if (add && p != null) throw new ApiException(500, "该地区已有学习计划");
        if (!add && p == null) throw new ApiException(404, "尚未制定计划");
        LocalDate end;
        try {
            end = LocalDate.parse(r.need("end_time"));
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "结束日期格式应为yyyy-MM-dd");
        }
        if (end.isBefore(s.today())) throw new ApiException(500, "结束日期不能早于今天");
        Map<String, Integer> nums = new LinkedHashMap<>();
        JsonElement courses = r.json().get("course");
        if (courses != null && courses.isJsonArray()) {
            for (JsonElement e : courses.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String id = o.get("course_id").getAsString();
                s.course(province, id);
                int num = o.has("num") ? o.get("num").getAsInt() : 0;
                if (num > 0) nums.put(id, num);
            }
        }
        if (nums.isEmpty()) throw new ApiException(500, "请至少选择一个科目并设置每日题量");
        if (p == null) {
            p = new Plan();
            p.userID = u.userID;
            p.province = province;
            p.created = s.today();
            s.plans.put(key, p);
        }
        p.endTime = end.format(Store.DAY);
        p.isRemind = r.intOf("is_remind", 0);
        p.remindTime = r.str("remind_time", "08:00");
        p.courseNum.clear();
        p.courseNum.putAll(nums);
        return null;
    }

    private static Map<String, Object> planBean(Plan p) {
        List<Object> courses = new ArrayList<>();
        p.courseNum.forEach((k, v) -> courses.add(map("course_id", k, "num", v)));
        return map("end_time", p.endTime, "course", courses, "is_remind", p.isRemind, "remind_time", p.remindTime,
                "province_id", p.province);
    }

    private int dailyTarget(Plan p) {
        int t = 0;
        for (int n : p.courseNum.values()) t += n;
        return t;
    }

    /** Questions answered per day within the plan's province and courses since it was made. */
    private Map<LocalDate, int[]> perDay(Plan p) {
        Map<LocalDate, int[]> days = new LinkedHashMap<>();
        User u = s.users.get(p.userID);
        for (Card c : s.cardsOf(u)) {
            if (!c.province.equals(p.province) || !p.courseNum.containsKey(c.course)) continue;
            for (Answer a : c.answers.values()) {
                LocalDate d = s.dayOf(a.time);
                if (a.result == null || d.isBefore(p.created)) continue;
                int[] n = days.computeIfAbsent(d, k -> new int[2]);
                n[0]++;
                if (a.result == 1) n[1]++;
            }
        }
        return days;
    }

    /** Each day of the month from the plan's start to today (and its end), complete when the daily target was met. */
    private List<Object> month(Plan p, YearMonth ym) {
        Map<LocalDate, int[]> days = perDay(p);
        LocalDate end = LocalDate.parse(p.endTime);
        List<Object> list = new ArrayList<>();
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) {
            if (d.isBefore(p.created) || d.isAfter(s.today()) || d.isAfter(end)) continue;
            int[] n = days.get(d);
            list.add(map("date", d.format(Store.DAY), "isComplete", n != null && n[0] >= dailyTarget(p) ? 1 : 0));
        }
        return list;
    }

    private Object planIndex(Req r) throws ApiException {
        String province = r.need("province_id");
        int total = 0, today = 0;
        for (Plan p : s.plans.values()) {
            if (!p.province.equals(province)) continue;
            total++;
            if (p.created.equals(s.today())) today++;
        }
        Map<String, Object> m = map("total", total, "today", today);
        User u = r.userOrNull();
        Plan p = u == null ? null : s.plans.get(u.userID + "|" + province);
        if (p == null) return m;
        LocalDate end = LocalDate.parse(p.endTime);
        Map<LocalDate, int[]> days = perDay(p);
        int questions = 0, right = 0;
        for (int[] n : days.values()) {
            questions += n[0];
            right += n[1];
        }
        int streak = 0;
        LocalDate d = days.containsKey(s.today()) ? s.today() : s.today().minusDays(1);
        while (days.containsKey(d)) {
            streak++;
            d = d.minusDays(1);
        }
        Set<LocalDate> studied = new HashSet<>(days.keySet());
        m.put("plan", map("planTotalQuestionNum", dailyTarget(p) * (int) (ChronoUnit.DAYS.between(p.created, end) + 1),
                "lessDays", (int) ChronoUnit.DAYS.between(s.today(), end),
                "statistics", map("totalQuestionNum", questions, "totalRightNum", right, "totalDays", studied.size(),
                        "continueDays", streak),
                "month", month(p, YearMonth.from(s.today()))));
        return m;
    }
}
