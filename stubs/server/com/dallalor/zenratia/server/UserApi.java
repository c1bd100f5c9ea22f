// Part of the local stand-in server for the app's backend (see LocalServer).
package com.dallalor.zenratia.server;

import com.dallalor.zenratia.server.LocalServer.ApiException;
import com.dallalor.zenratia.server.LocalServer.Raw;
import com.dallalor.zenratia.server.LocalServer.Req;
import com.dallalor.zenratia.server.Store.Card;
import com.dallalor.zenratia.server.Store.Message;
import com.dallalor.zenratia.server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dallalor.zenratia.server.Store.map;

/** Accounts (password, SMS code, WeChat/QQ binding), profile, messages, invitations, points, WeChat OAuth. */
final class UserApi {
    private final Store s;

    UserApi(Store s) {
        this.s = s;
    }

    void register(LocalServer srv) {
        srv.route("api/user/sendMsg", r -> {
            s.issueCode(r.str("telephone"));
            return null;
        });
        srv.route("api/user/isRepeat", r -> s.userByPhone(r.need("phone")) != null);
        srv.route("api/user/regist", this::regist);
        srv.route("api/user/pwdlogin", this::pwdLogin);
        srv.route("api/user/smslogin", this::smsLogin);
        srv.route("api/user/sdklogin", this::sdkLogin);
        srv.route("api/user/sdkRegist", this::sdkRegist);
        srv.route("api/user/smsUpPwd", this::resetPwd);
        srv.route("api/user/upPwd", this::changePwd);
        srv.route("api/user/loginOut", r -> {
            s.logout(r.token());
            return null;
        });
        srv.route("api/user/userInfo", r -> s.userBean(r.user(), r.token()));
        srv.route("api/user/upUserInfo", this::updateInfo);
        srv.route("api/user/province", this::setProvinceCourse);
        srv.route("api/user/present", this::present);
        srv.route("api/user/loadNum", r -> {
            int n = r.intOf("loadNum", 0);
            if (n < 1 || n > 100) throw new ApiException(500, "题量应在1到100之间");
            r.user().loadNum = n;
            return null;
        });
        srv.route("api/user/invite", this::invites);
        srv.route("api/user/point", r -> LocalServer.page(r.user().points, r));
        srv.route("api/notice/mine", r -> LocalServer.page(messagesFor(r.user(), r.str("province_id", "0")), r));
        srv.route("api/notice/info", this::messageInfo);
        srv.route("api/notice/markAll", r -> {
            User u = r.user();
            for (Message m : visible(u, r.str("province_id", "0"))) m.readBy.add(u.userID);
            return null;
        });
        srv.route("api/notice/unreadCount", r -> {
            User u = r.user();
            int n = 0;
            for (Message m : visible(u, r.str("province_id", "0"))) if (!m.readBy.contains(u.userID)) n++;
            return n;
        });
        srv.route("sns/oauth2/access_token", this::wxAccessToken);
        srv.route("sns/userinfo", this::wxUserInfo);
    }

    private Object loggedIn(User u, Req r) {
        return s.userBean(u, s.login(u, r.str("userDeviceID", r.headers.get("deviceid"))));
    }

    private Object regist(Req r) throws ApiException {
        String phone = r.need("telephone");
        if (s.userByPhone(phone) != null) throw new ApiException(500, "该手机号已注册");
        String pwd = r.need("userPsw");
        if (pwd.length() < 6) throw new ApiException(500, "密码至少6位");
        s.useCode(phone, r.str("code"));
        User u = s.createUser(phone);
        s.setPassword(u, pwd);
        return loggedIn(u, r);
    }

    private Object pwdLogin(Req r) throws ApiException {
        User u = s.userByPhone(r.need("telephone"));
        if (u == null) throw new ApiException(500, "账号不存在，请先注册");
        if (!s.checkPassword(u, r.str("userPsw"))) throw new ApiException(500, "账号或密码错误");
        return loggedIn(u, r);
    }

    private Object smsLogin(Req r) throws ApiException {
        String phone = r.need("telephone");
        s.useCode(phone, r.str("code"));
        User u = s.userByPhone(phone);
        if (u == null) u = s.createUser(phone);
        return loggedIn(u, r);
    }

    private User boundUser(String loginType, String id) {
        for (User u : s.users.values()) {
            if ("QQ".equals(loginType) ? id.equals(u.qqUnionId) : id.equals(u.wxUnionId)) return u;
        }
        return null;
    }

    private String thirdId(Req r, String loginType) throws ApiException {
        return "QQ".equals(loginType) ? r.need("QQID") : r.need("UID");
    }

    private Object sdkLogin(Req r) throws ApiException {
        String type = r.need("loginType");
        User u = boundUser(type, thirdId(r, type));
        if (u == null) throw new ApiException(213, "该账号未绑定手机号");
        return loggedIn(u, r);
    }

    /** Binds a WeChat/QQ account to a phone (verified by SMS code), creating the user when the phone is new. */
    private Object sdkRegist(Req r) throws ApiException {
        String type = r.need("loginType");
        String id = thirdId(r, type);
        String phone = r.need("telephone");
        s.useCode(phone, r.str("code"));
        if (boundUser(type, id) != null) throw new ApiException(500, "该账号已绑定其他手机号");
        User u = s.userByPhone(phone);
        if (u == null) {
            u = s.createUser(phone);
            u.nickName = r.str("nickName", u.nickName);
            u.city = r.str("city", "");
            u.sex = r.str("sex", "");
            u.portrait = r.str("portrait", u.portrait);
        }
        if ("QQ".equals(type)) u.qqUnionId = id;
        else u.wxUnionId = id;
        return loggedIn(u, r);
    }

    private Object resetPwd(Req r) throws ApiException {
        String phone = r.need("telephone");
        User u = s.userByPhone(phone);
        if (u == null) throw new ApiException(500, "账号不存在");
        String pwd = r.need("userPsw");
        if (pwd.length() < 6) throw new ApiException(500, "密码至少6位");
        s.useCode(phone, r.str("code"));
        s.setPassword(u, pwd);
        return null;
    }

    private Object changePwd(Req r) throws ApiException {
        User u = r.user();
        if (!s.checkPassword(u, r.str("oldPsw"))) throw new ApiException(500, "原密码错误");
        s.setPassword(u, r.need("newPsw"));
        return null;
    }

    private Object updateInfo(Req r) throws ApiException {
        User u = r.user();
        String nick = r.str("nickName");
        if (nick != null) {
            if (nick.trim().isEmpty()) throw new ApiException(500, "昵称不能为空");
            u.nickName = nick.trim();
        }
        u.sex = r.str("sex", u.sex);
        u.portrait = r.str("portrait", u.portrait);
        u.city = r.str("city", u.city);
        u.userDesc = r.str("userDesc", u.userDesc);
        u.email = r.str("email", u.email);
        u.university = r.str("university", u.university);
        u.graduateYear = r.str("graduateYear", u.graduateYear);
        u.examType = r.str("examType", u.examType);
        u.qq = r.str("qq", u.qq);
        return s.userBean(u, r.token());
    }

    private List<String> chosenCourses(Req r, String province) throws ApiException {
        Store.Province p = s.provinces.get(province);
        if (p == null) throw new ApiException(404, "地区不存在");
        List<String> courses = r.list("course");
        if (courses.isEmpty()) throw new ApiException(500, "请选择科目");
        if (courses.size() > p.limited) throw new ApiException(500, "最多选择" + p.limited + "个科目");
        for (String c : courses) s.course(province, c);
        return courses;
    }

    private Object setProvinceCourse(Req r) throws ApiException {
        User u = r.user();
        String province = r.need("province");
        List<String> courses = chosenCourses(r, province);
        u.province = province;
        u.courses.clear();
        u.courses.addAll(courses);
        return null;
    }

    /** The new-user gift: a few days of membership for the chosen courses, once. */
    private Object present(Req r) throws ApiException {
        User u = r.user();
        if (!"newly".equals(r.str("cause", "newly")) || u.newly != 1) throw new ApiException(500, "已领取过新人礼包");
        String province = r.need("province");
        List<String> courses = chosenCourses(r, province);
        for (String c : courses) s.grant(u, "normal", province, c, s.seed.prices.present_days);
        u.newly = 0;
        u.province = province;
        u.courses.clear();
        u.courses.addAll(courses);
        return null;
    }

    /** Invited users; an invitation is completed once the invitee has finished a practice. */
    private Object invites(Req r) throws ApiException {
        User me = r.user();
        List<Object> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if (!me.userID.equals(u.invitedBy)) continue;
            boolean done = false;
            for (Card c : s.cardsOf(u)) done |= c.completeTime > 0;
            list.add(map("invitee", u.nickName, "invitee_mobile", Store.mask(u.telephone), "completed", done ? 1 : 0,
                    "desc", done ? "已完成首次练习，获得50积分" : "未完成首次练习",
                    "time", java.time.Instant.ofEpochSecond(u.createTime).atZone(s.clock.getZone())
                            .toLocalDateTime().format(Store.TIME)));
        }
        return LocalServer.page(list, r);
    }

    private List<Message> visible(User u, String province) {
        List<Message> list = new ArrayList<>();
        for (Message m : s.messages) {
            boolean mine = u.userID.equals(m.userID);
            boolean broadcast = m.userID == null && ("0".equals(m.province) || m.province.equals(province));
            if (mine || broadcast) list.add(m);
        }
        list.sort((a, b) -> b.publish_time.compareTo(a.publish_time));
        return list;
    }

    private List<Object> messagesFor(User u, String province) {
        List<Object> list = new ArrayList<>();
        for (Message m : visible(u, province)) list.add(msgBean(m, u));
        return list;
    }

    private static Map<String, Object> msgBean(Message m, User u) {
        return map("id", m.id, "title", m.title, "content", m.content, "publish_time", m.publish_time,
                "is_read", m.readBy.contains(u.userID) ? 1 : 0);
    }

    private Object messageInfo(Req r) throws ApiException {
        User u = r.user();
        String id = r.need("id");
        for (Message m : s.messages) {
            if (m.id.equals(id) && (m.userID == null || m.userID.equals(u.userID))) {
                m.readBy.add(u.userID);
                return msgBean(m, u);
            }
        }
        throw new ApiException(404, "消息不存在");
    }

    /** WeChat OAuth step 1: an access token and openid derived from the code (bare JSON, no envelope). */
    private Object wxAccessToken(Req r) {
        String code = r.str("code");
        // Only the code and grant_type are checked here, and the appid and secret parameters are
        // ignored. WeChat's endpoint also requires those to match a registered app, and it rejects
        // a code that has already been used.
        if (code == null || code.isEmpty() || !"authorization_code".equals(r.str("grant_type"))) {
            return Raw.json(map("errcode", 40029, "errmsg", "invalid code"));
        }
        // The openid comes straight from a hash of the code, so exchanging the same code twice
        // gives the same openid and a fresh token. In WeChat, the openid belongs to the user and
        // app, not to the code.
        String openid = "o" + Store.sha1("openid:" + code).substring(0, 27);
        String token = Store.sha1("access:" + code + ":" + s.nowMs());
        s.wxTokens.put(token, openid);
        return Raw.json(map("access_token", token, "expires_in", "7200", "refresh_token", Store.sha1("refresh:" + token),
                "openid", openid, "scope", "snsapi_userinfo", "errcode", 0));
    }

    /** WeChat OAuth step 2: the user's profile for a token issued above. */
    private Object wxUserInfo(Req r) {
        // A token stays valid here for as long as it is in wxTokens, with no check on its age.
        // WeChat stops accepting an access token after the expires_in period reported above.
        String openid = s.wxTokens.get(r.str("access_token"));
        if (openid == null || !openid.equals(r.str("openid"))) {
            return Raw.json(map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
        }
        // Apart from the openid, the profile is made up: the nickname is built from the openid's
        // last four characters, and sex, province, city and country are fixed values. WeChat
        // instead returns the user's own profile, and gives a unionid shared across one
        // developer's apps rather than one hashed from the openid.
        return Raw.json(map("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4),
                "sex", 1, "province", "北京", "city", "北京", "country", "CN",
                "headimgurl", s.base + "/static/avatar.png", "unionid", "u" + Store.sha1("union:" + openid).substring(0, 27),
                "privilege", new ArrayList<>(), "errcode", 0));
    }
}
