// Part of the local stand-in server for the app's backend (see LocalServer).
package com.dallalor.zenratia.server;

import com.dallalor.zenratia.server.LocalServer.ApiException;
import com.dallalor.zenratia.server.LocalServer.Req;
import com.dallalor.zenratia.server.Store.Answer;
import com.dallalor.zenratia.server.Store.Card;
import com.dallalor.zenratia.server.Store.Knowledge;
import com.dallalor.zenratia.server.Store.Paper;
import com.dallalor.zenratia.server.Store.Question;
import com.dallalor.zenratia.server.Store.Section;
import com.dallalor.zenratia.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.dallalor.zenratia.server.Store.map;

/** The catalogue, practice sets (drills and papers), answer cards, grading, completion and reports. */
final class PaperApi {
    private static final String[] TYPE_NAMES = {"", "单选题", "多选题", "判断题", "填空题", "简答题"};
    private final Store s;
    private final Random random = new Random();

    PaperApi(Store s) {
        this.s = s;
    }

    void register(LocalServer srv) {
        srv.route("api/province", r -> provinces());
        srv.route("api/type", r -> {
            List<Object> list = new ArrayList<>();
            Store.STATIONS.forEach((k, v) -> list.add(map("station", k, "name", v)));
            return list;
        });
        srv.route("api/exercise/knowledge", this::knowledgeTree);
        srv.route("api/exercise/test", r -> paperList(r, "test"));
        srv.route("api/exercise/past", r -> paperList(r, "past"));
        srv.route("api/exercise/knowledge/questions", r -> drill(r, "knowledge"));
        srv.route("api/exercise/type", r -> drill(r, "type"));
        srv.route("api/exercise/random", r -> drill(r, "random"));
        srv.route("api/exercise/paper/exam", r -> paperStruct(r, true));
        srv.route("api/exercise/paper/work", r -> paperStruct(r, false));
        srv.route("api/exercise/paper/questions", this::paperQuestions);
        srv.route("api/exercise/submit", this::submit);
        srv.route("api/exercise/complete", this::complete);
        srv.route("api/exercise/timer", r -> {
            int t = r.intOf("time", 0);
            if (t < 0 || t > 86400) throw new ApiException(500, "时间不正确");
            s.addTime(s.card(r.user(), r.need("cardID")), t);
            return null;
        });
        srv.route("api/exercise/cardData", r -> cardData(s.card(r.user(), r.need("cardID"))));
        srv.route("api/exercise/card", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            s.card(r.user(), r.need("cardID")).answers.forEach((k, a) -> m.put(k, Store.answerBean(a)));
            return m;
        });
        srv.route("api/exercise/cardList", this::cardList);
    }

    private Object provinces() {
        List<Object> list = new ArrayList<>();
        for (Store.Province p : s.provinces.values()) {
            List<Object> courses = new ArrayList<>();
            for (Store.Course c : p.course) courses.add(s.dataBean(c.id, c.name));
            list.add(map("limited", p.limited, "id", p.id, "name", p.name, "course", courses));
        }
        return list;
    }

    // ---- knowledge tree ----
    private Object knowledgeTree(Req r) throws ApiException {
        String course = r.need("course");
        s.course(r.str("province"), course);
        Set<String> done = answeredBy(r.userOrNull());
        List<Object> list = new ArrayList<>();
        for (Knowledge k : s.knowledge.values()) {
            if (k.parent == null && course.equals(k.course_id)) list.add(node(k, done));
        }
        return list;
    }

    private Map<String, Object> node(Knowledge k, Set<String> done) {
        List<Object> son = new ArrayList<>();
        for (Knowledge c : k.son) son.add(node(c, done));
        int count = 0, doneCount = 0;
        for (Question q : inKnowledge(k)) {
            count++;
            if (done.contains(String.valueOf(q.id))) doneCount++;
        }
        return map("count", map("doneCount", doneCount, "questionCount", count), "course_id", k.course_id,
                "expand", false, "id", k.id, "name", k.name, "son", son);
    }

    private List<Question> inKnowledge(Knowledge k) {
        Set<String> ids = new HashSet<>();
        collect(k, ids);
        List<Question> list = new ArrayList<>();
        for (Question q : s.questions.values()) if (ids.contains(q.knowledge)) list.add(q);
        return list;
    }

    private static void collect(Knowledge k, Set<String> ids) {
        ids.add(k.id);
        for (Knowledge c : k.son) collect(c, ids);
    }

    private static boolean vip(Knowledge k) {
        for (Knowledge x = k; x != null; x = x.parent) if (x.vip) return true;
        return false;
    }

    private Set<String> answeredBy(User u) {
        Set<String> set = new HashSet<>();
        if (u == null) return set;
        for (Card c : s.cardsOf(u)) {
            c.answers.forEach((k, a) -> {
                if (a.result != null) set.add(k);
            });
        }
        return set;
    }

    private Set<String> rightBy(User u) {
        Set<String> set = new HashSet<>();
        for (Card c : s.cardsOf(u)) {
            c.answers.forEach((k, a) -> {
                if (a.result != null && a.result == 1) set.add(k);
            });
        }
        return set;
    }

    // ---- drills: knowledge point, question type, random ----
    private Object drill(Req r, String station) throws ApiException {
        User u = r.user();
        String cardID = r.str("cardID");
        if (cardID != null && !cardID.isEmpty()) return listInfo(s.card(u, cardID), u);
        String province = r.need("province"), course = r.need("course");
        s.course(province, course);
        List<Question> pool = new ArrayList<>();
        String title;
        Card card;
        Knowledge k = null;
        int type = 0;
        if ("knowledge".equals(station)) {
            k = s.knowledge.get(r.need("knowledge"));
            if (k == null || !course.equals(k.course_id)) throw new ApiException(404, "知识点不存在");
            if (vip(k) && s.member(u, province, course) == null) throw new ApiException(170, "该章节需开通会员");
            pool.addAll(inKnowledge(k));
            title = k.name;
        } else if ("type".equals(station)) {
            type = r.intOf("type", 0);
            if (type < 1 || type > 5) throw new ApiException(400, "题型不正确");
            for (Question q : s.questions.values()) if (q.course.equals(course) && q.type == type) pool.add(q);
            title = TYPE_NAMES[type] + "训练";
        } else {
            for (Question q : s.questions.values()) if (q.course.equals(course)) pool.add(q);
            Collections.shuffle(pool, random);
            title = "随机刷题";
        }
        if (!"random".equals(station)) {
            Set<String> right = rightBy(u);
            pool.sort((a, b) -> Boolean.compare(right.contains(String.valueOf(a.id)), right.contains(String.valueOf(b.id))));
        }
        if (pool.isEmpty()) return map("questions", new ArrayList<>());
        List<Integer> ids = new ArrayList<>();
        for (Question q : pool.subList(0, Math.min(u.loadNum, pool.size()))) ids.add(q.id);
        card = s.newCard(u, province, course, station, title, ids);
        card.knowledge = k == null ? "" : k.id;
        card.type = type;
        return listInfo(card, u);
    }

    private Object listInfo(Card c, User u) {
        List<Object> items = new ArrayList<>();
        for (int id : c.questions) items.add(s.questionItem(s.questions.get(id), u, c));
        return map("cardID", c.cardID, "questions", items);
    }

    // ---- papers (mock tests and past papers) ----
    private Object paperList(Req r, String genre) throws ApiException {
        String province = r.need("province"), course = r.need("course");
        s.course(province, course);
        User u = r.userOrNull();
        List<Object> data = new ArrayList<>();
        for (Paper p : s.papers.values()) {
            if (!p.province.equals(province) || !p.course.equals(course) || !p.genre.equals(genre)) continue;
            Map<String, Object> m = map("paperStoreID", p.paperStoreID, "coruse", s.courseName(p.course),
                    "title", p.title, "province", s.provinceName(p.province), "description", p.description,
                    "mold", p.mold, "statistics", paperStats(p), "allowExp", p.allowExp, "allowExpNum", p.allowExpNum);
            Card mine = u == null ? null : lastCard(u, p);
            if (mine != null) {
                m.put("card", map("cardID", mine.cardID, "contentID", p.paperStoreID, "cardScore", score(mine),
                        "question_num", mine.questions.size(), "right_num", s.rightNum(mine), "complete_time", mine.completeTime));
            }
            data.add(m);
        }
        return map("current_page", 1, "last_page", 1, "per_page", Math.max(20, data.size()), "total", data.size(), "data", data);
    }

    /** The user's latest finished card for the paper, else the latest unfinished one. */
    private Card lastCard(User u, Paper p) {
        Card open = null;
        for (Card c : s.cardsOf(u)) {
            if (!p.paperStoreID.equals(c.paperStoreID)) continue;
            if (c.completeTime > 0) return c;
            if (open == null) open = c;
        }
        return open;
    }

    private List<Card> finished(Paper p) {
        List<Card> list = new ArrayList<>();
        for (Card c : s.cards.values()) if (p.paperStoreID.equals(c.paperStoreID) && c.completeTime > 0) list.add(c);
        list.sort((a, b) -> s.score(b) != s.score(a) ? Double.compare(s.score(b), s.score(a)) : Long.compare(a.useTime, b.useTime));
        return list;
    }

    private Map<String, Object> paperStats(Paper p) {
        List<Card> done = finished(p);
        double max = 0, sum = 0;
        Set<String> people = new HashSet<>();
        for (Card c : done) {
            max = Math.max(max, s.score(c));
            sum += s.score(c);
            people.add(c.userID);
        }
        return map("max", num(max), "avg", num(done.isEmpty() ? 0 : sum / done.size()), "count", people.size());
    }

    private String score(Card c) {
        return num(s.score(c));
    }

    private static String num(double d) {
        return Store.money(BigDecimal.valueOf(d));
    }

    private Object paperStruct(Req r, boolean exam) throws ApiException {
        User u = r.user();
        Paper p = s.papers.get(r.need("paperStoreID"));
        if (p == null) throw new ApiException(404, "试卷不存在");
        String cardID = r.str("cardID");
        Card c;
        if (cardID != null && !cardID.isEmpty()) {
            c = s.card(u, cardID);
            if (!p.paperStoreID.equals(c.paperStoreID)) throw new ApiException(500, "答题卡与试卷不符");
        } else {
            if (p.allowExp == 0 && s.member(u, p.province, p.course) == null) throw new ApiException(170, "试做题已结束，请开通会员");
            c = lastCard(u, p);
            if (c == null || c.completeTime > 0) {
                c = s.newCard(u, p.province, p.course, p.genre, p.title, p.questionIds());
                c.paperStoreID = p.paperStoreID;
                c.action = exam ? "paper/exam" : "paper/" + p.mold;
            }
        }
        if (exam) {
            return map("paperID", p.paperID, "mold", p.mold, "allowExp", p.allowExp, "allowExpNum", p.allowExpNum,
                    "title", p.title, "description", p.description, "paperScore", p.totalPoints(),
                    "paperStoreID", p.paperStoreID, "structure", sections(p), "cardID", c.cardID);
        }
        return map("paperID", p.paperID, "allowExp", p.allowExp, "allowExpNum", p.allowExpNum,
                "paperStoreID", p.paperStoreID, "title", p.title, "description", p.description,
                "questions", p.questionIds(), "score", scoreMap(p, p.questionIds()), "cardID", c.cardID);
    }

    private List<Object> sections(Paper p) {
        List<Object> list = new ArrayList<>();
        List<Section> secs = p.structure;
        if (secs == null) {
            Section one = new Section();
            one.structureID = p.paperID + "-1";
            one.headline = p.title;
            one.replenish = "";
            one.questions = p.questions;
            secs = List.of(one);
        }
        for (Section sec : secs) {
            list.add(map("structureID", sec.structureID, "paperID", p.paperID, "headline", sec.headline,
                    "replenish", sec.replenish, "score", scoreMap(p, sec.questions), "questions", sec.questions));
        }
        return list;
    }

    private static Map<String, String> scoreMap(Paper p, List<Integer> ids) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int id : ids) m.put(String.valueOf(id), String.valueOf(p.pointsOf(id)));
        return m;
    }

    private Object paperQuestions(Req r) throws ApiException {
        User u = r.user();
        Card c = s.card(u, r.need("cardID"));
        List<Object> items = new ArrayList<>();
        for (String id : r.list("questions")) {
            Question q = s.question(id);
            if (q == null || !c.questions.contains(q.id)) throw new ApiException(500, "题目不在试卷中: " + id);
            items.add(s.questionItem(q, u, c));
        }
        return items;
    }

    // ---- answering ----
    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) if (!x.isJsonNull() && !x.getAsString().isEmpty()) out.add(x.getAsString());
        }
        return out;
    }

    /** Grades each submitted answer against the stored one and records it on the card. */
    private Object submit(Req r) throws ApiException {
        User u = r.user();
        Card c = s.card(u, r.need("cardID"));
        if (c.completeTime > 0) throw new ApiException(500, "已交卷，不能再作答");
        Paper p = s.papers.get(c.paperStoreID);
        boolean trial = p != null && p.allowExpNum > 0 && s.member(u, c.province, c.course) == null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : r.obj("card").entrySet()) {
            Question q = s.question(e.getKey());
            if (q == null || !c.questions.contains(q.id)) throw new ApiException(500, "题目不在答题卡中: " + e.getKey());
            if (trial && c.questions.indexOf(q.id) >= p.allowExpNum) throw new ApiException(170, "试做题已结束，请开通会员");
            JsonObject o = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : new JsonObject();
            Answer a = new Answer();
            a.answer = strings(o, "answer");
            if (q.type == 3) a.answer.removeIf(x -> !x.equals("0") && !x.equals("1"));
            a.img = strings(o, "img");
            JsonElement self = o.get("result");
            a.result = Store.grade(q, a.answer, self == null || self.isJsonNull() ? null : self.getAsInt());
            a.time = s.nowSec();
            if (a.answer.isEmpty() && a.img.isEmpty() && a.result == null) c.answers.remove(e.getKey());
            else c.answers.put(e.getKey(), a);
            out.put(e.getKey(), Store.answerBean(a));
        }
        return out;
    }

    /** Hands in the card: records the time used, then the daily practice points and the inviter's reward. */
    private Object complete(Req r) throws ApiException {
        User u = r.user();
        Card c = s.card(u, r.need("cardID"));
        if (c.completeTime > 0) return null;
        boolean firstToday = true;
        for (Card x : s.cardsOf(u)) if (x.completeTime > 0 && s.dayOf(x.completeTime).equals(s.today())) firstToday = false;
        boolean firstEver = true;
        for (Card x : s.cardsOf(u)) if (x.completeTime > 0) firstEver = false;
        s.addTime(c, Math.max(0, r.intOf("useTime", 0)));
        c.completeTime = s.nowSec();
        if (firstToday) s.addPoints(u, 10, "每日练习");
        User inviter = u.invitedBy == null ? null : s.users.get(u.invitedBy);
        if (firstEver && inviter != null && !u.inviteRewarded) {
            u.inviteRewarded = true;
            s.addPoints(inviter, 50, "邀请奖励");
        }
        return null;
    }

    // ---- reports and the study log ----
    private Object cardData(Card c) {
        List<Object> log = new ArrayList<>();
        for (int id : c.questions) {
            Answer a = c.answers.get(String.valueOf(id));
            log.add(map("questionID", String.valueOf(id), "result", a == null ? null : a.result));
        }
        Paper p = s.papers.get(c.paperStoreID);
        return map("question_num", c.questions.size(), "right_num", s.rightNum(c), "station", c.station,
                "province", c.province, "course", c.course, "complete_time", String.valueOf(c.completeTime),
                "title", c.title, "review", s.review(c), "body", p != null ? p.title : s.body(c),
                "paper", cardPaper(c, p), "log", log);
    }

    /** CardPaperBean: score, time and rank among everyone who finished the same paper. */
    private Map<String, Object> cardPaper(Card c, Paper p) {
        if (p == null) {
            return map("paperScore", c.questions.size(), "useTime", c.useTime, "cardID", c.cardID,
                    "cardScore", String.valueOf(s.rightNum(c)), "title", c.title);
        }
        List<Card> done = finished(p);
        double sum = 0, max = 0;
        long time = 0;
        List<Object> rankList = new ArrayList<>();
        for (Card x : done) {
            sum += s.score(x);
            max = Math.max(max, s.score(x));
            time += x.useTime;
            if (rankList.size() < 10) {
                rankList.add(map("userPhone", Store.mask(s.users.get(x.userID).telephone), "cardScore", score(x), "useTime", x.useTime));
            }
        }
        int n = Math.max(1, done.size());
        return map("paperScore", p.totalPoints(), "rank", done.indexOf(c) + 1, "avgUseTime", time / n,
                "useTime", c.useTime, "cardID", c.cardID, "avgScore", num(sum / n), "cardScore", score(c),
                "paperStoreID", p.paperStoreID, "paperID", p.paperID, "rankList", rankList,
                "structure", "paper".equals(p.mold) ? sections(p) : null, "description", p.description,
                "maxScore", num(max), "mold", p.mold, "title", p.title);
    }

    private Object cardList(Req r) throws ApiException {
        User u = r.user();
        String province = r.str("province"), course = r.str("course"), date = r.str("date");
        boolean all = r.intOf("all", 0) == 1;
        List<Object> list = new ArrayList<>();
        for (Card c : s.cardsOf(u)) {
            if (c.answers.isEmpty() && c.completeTime == 0) continue;
            if (province != null && !province.isEmpty() && !province.equals(c.province)) continue;
            if (course != null && !course.isEmpty() && !course.equals(c.course)) continue;
            if (!all && date != null && !date.isEmpty() && !s.dayOf(c.createTime).format(Store.DAY).startsWith(date)) continue;
            list.add(s.flowBean(c));
        }
        return LocalServer.page(list, r);
    }
}
