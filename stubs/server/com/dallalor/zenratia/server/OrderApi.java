// Part of the local stand-in server for the app's backend (see LocalServer).
package com.dallalor.zenratia.server;

import com.dallalor.zenratia.server.LocalServer.ApiException;
import com.dallalor.zenratia.server.LocalServer.Req;
import com.dallalor.zenratia.server.Store.Member;
import com.dallalor.zenratia.server.Store.Order;
import com.dallalor.zenratia.server.Store.Prices;
import com.dallalor.zenratia.server.Store.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dallalor.zenratia.server.Store.map;

/**
 * Membership prices and orders. WeChat and Alipay orders are created unpaid with the pay data those
 * SDKs take (they cannot pay here); points pay for real. Unpaid orders expire after the timeout.
 */
final class OrderApi {
    private static final String WECHAT = "微信", ALIPAY = "支付宝", POINTS = "积分";
    private final Store s;

    OrderApi(Store s) {
        this.s = s;
    }

    void register(LocalServer srv) {
        srv.route("api/subscription/price", r -> priceTable());
        srv.route("api/subscription", this::quote);
        srv.route("api/subscription/createOrder", this::createOrder);
        srv.route("api/subscription/repay", this::repay);
        srv.route("api/subscription/order", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Order o : s.orders.values()) if (o.userID.equals(u.userID)) list.add(0, orderBean(o));
            return LocalServer.page(list, r);
        });
        srv.route("api/subscription/deleteOrder", r -> {
            Order o = order(r.user(), r.need("orderID"));
            if (!"待支付".equals(status(s, o))) throw new ApiException(500, "只有待支付的订单可以取消");
            o.status = "已关闭";
            return null;
        });
        srv.route("api/subscription/unpaid", r -> {
            User u = r.user();
            int n = 0;
            for (Order o : s.orders.values()) if (o.userID.equals(u.userID) && "待支付".equals(status(s, o))) n++;
            return n;
        });
    }

    private Prices prices() {
        return s.seed.prices;
    }

    /** CoursePriceBean: the month tiers, each tier's discount against paying month by month, and the points rate. */
    private Object priceTable() {
        Map<String, String> discount = new LinkedHashMap<>();
        BigDecimal one = new BigDecimal(prices().normal_price.get("1"));
        prices().normal_price.forEach((months, price) -> {
            if (!"1".equals(months)) {
                BigDecimal full = one.multiply(new BigDecimal(months));
                discount.put(months, new BigDecimal(price).divide(full, 2, RoundingMode.HALF_UP).toPlainString());
            }
        });
        return map("price", map("normal_price", prices().normal_price), "discount", discount,
                "point_conversion", prices().point_conversion);
    }

    /** Price for one course: a tier (pack) or a number of months; super costs more; an upgrade pays the difference for the time left. */
    private BigDecimal[] price(User u, String grade, String province, String course, Integer pack, Integer month) throws ApiException {
        BigDecimal one = new BigDecimal(prices().normal_price.get("1"));
        BigDecimal rate = "super".equals(grade) ? new BigDecimal(prices().super_rate) : BigDecimal.ONE;
        if ("upgrade".equals(grade)) {
            Member m = s.member(u, province, course);
            if (m == null || !"normal".equals(m.grade)) throw new ApiException(500, "没有可升级的普通会员");
            long days = java.time.temporal.ChronoUnit.DAYS.between(s.today(), m.expiration) + 1;
            BigDecimal p = one.multiply(new BigDecimal(prices().super_rate).subtract(BigDecimal.ONE))
                    .multiply(BigDecimal.valueOf((days + 29) / 30));
            return new BigDecimal[]{p, p};
        }
        if (pack != null) {
            String tier = prices().normal_price.get(String.valueOf(pack));
            if (tier == null) throw new ApiException(500, "没有" + pack + "个月的套餐");
            return new BigDecimal[]{one.multiply(rate).multiply(BigDecimal.valueOf(pack)), new BigDecimal(tier).multiply(rate)};
        }
        if (month == null || month < 1) throw new ApiException(500, "请选择开通时长");
        BigDecimal p = one.multiply(rate).multiply(BigDecimal.valueOf(month));
        return new BigDecimal[]{p, p};
    }

    /** CoursePayBean for several courses at once (a year's pack, or an upgrade), with the multi-course discount. */
    private Object quote(Req r) throws ApiException {
        User u = r.user();
        String province = r.need("province"), type = r.str("type", "normal");
        List<String> courses = r.list("course");
        if (courses.isEmpty()) throw new ApiException(500, "请选择科目");
        BigDecimal price = BigDecimal.ZERO, real = BigDecimal.ZERO;
        for (String c : courses) {
            s.course(province, c);
            BigDecimal[] p = price(u, type, province, c, "upgrade".equals(type) ? null : 12, null);
            price = price.add(p[0]);
            real = real.add(p[1]);
        }
        String d = prices().course_discount.get(String.valueOf(Math.min(courses.size(), 3)));
        if (d != null) real = real.multiply(new BigDecimal(d));
        return map("price", Store.money(price), "discount", Store.money(price.subtract(real)), "realPrice", Store.money(real));
    }

    private Object createOrder(Req r) throws ApiException {
        User u = r.user();
        String province = r.need("province"), course = r.need("course"), grade = r.str("grade", "normal");
        s.course(province, course);
        Integer pack = r.str("pack") == null ? null : r.intOf("pack", 0);
        Integer month = r.str("month") == null ? null : r.intOf("month", 0);
        BigDecimal[] p = price(u, grade, province, course, pack, month);
        String payType = r.need("payType");
        if (!WECHAT.equals(payType) && !ALIPAY.equals(payType) && !POINTS.equals(payType)) throw new ApiException(500, "不支持的支付方式");
        Order o = new Order();
        o.orderID = s.nowText().replaceAll("\\D", "") + s.nextId();
        o.userID = u.userID;
        o.orderType = grade;
        o.province = province;
        o.courses.add(course);
        o.pack = pack;
        o.month = month;
        o.months = "upgrade".equals(grade) ? 0 : pack != null ? pack : month;
        o.orderPrice = p[0];
        o.realPrice = p[1];
        o.payType = payType;
        o.tradeType = r.str("trade_type", "APP");
        o.status = "待支付";
        o.createTime = s.nowText();
        o.createMs = s.nowMs();
        if (POINTS.equals(payType)) payWithPoints(u, o);
        s.orders.put(o.orderID, o);
        return payData(o);
    }

    private Object repay(Req r) throws ApiException {
        User u = r.user();
        Order o = order(u, r.need("orderID"));
        if (!"待支付".equals(status(s, o))) throw new ApiException(500, "订单" + status(s, o) + "，不能支付");
        String payType = r.need("payType");
        if (!WECHAT.equals(payType) && !ALIPAY.equals(payType) && !POINTS.equals(payType)) throw new ApiException(500, "不支持的支付方式");
        o.payType = payType;
        if (POINTS.equals(payType)) {
            payWithPoints(u, o);
            return o.orderID;
        }
        return payData(o);
    }

    private void payWithPoints(User u, Order o) throws ApiException {
        int cost = o.realPrice.multiply(BigDecimal.valueOf(prices().point_conversion)).setScale(0, RoundingMode.CEILING).intValue();
        if (u.point < cost) throw new ApiException(500, "积分不足，需要" + cost + "积分");
        s.addPoints(u, -cost, "兑换会员");
        s.pay(o, POINTS, "P" + o.orderID);
    }

    /** WxPayBean for WeChat, the order string for Alipay, the orderID for points (already paid). */
    private Object payData(Order o) {
        String amount = Store.money(o.realPrice);
        if (WECHAT.equals(o.payType)) {
            // The prepay id is made here from an MD5 hash of the order id and time, instead of
            // coming from WeChat Pay's order API, and the partner id and signing key are fixed
            // values; the WeChat SDK gets fields of the right shape, but WeChat has no such order.
            String prepay = "wx" + Store.md5("prepay:" + o.orderID + ":" + s.nowMs()).substring(0, 30);
            String nonce = Store.md5("nonce:" + prepay).substring(0, 16);
            String ts = String.valueOf(s.nowSec());
            String sign = Store.md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay
                    + "&timestamp=" + ts + "&key=local").toUpperCase();
            return map("prepayid", prepay, "sign", sign, "timestamp", ts, "noncestr", nonce, "partnerid", "1900000109");
        }
        if (ALIPAY.equals(o.payType)) {
            String biz = "{\"out_trade_no\":\"" + o.orderID + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"会员开通\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String info = "app_id=2021000000000000&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&notify_url=" + s.base + "/pay/notify&sign_type=RSA2&timestamp=" + s.nowText() + "&version=1.0";
            // The sign is a SHA-1 hash of the string, not the RSA2 signature that sign_type names,
            // and the app id is a fixed value, so Alipay could not verify this order string as it
            // can a real one.
            return info + "&sign=" + Store.sha1(info);
        }
        return o.orderID;
    }

    private Order order(User u, String id) throws ApiException {
        Order o = s.orders.get(id);
        if (o == null || !o.userID.equals(u.userID)) throw new ApiException(404, "订单不存在");
        return o;
    }

    /** The order's status now: an unpaid order past its timeout reads as expired. */
    static String status(Store s, Order o) {
        if ("待支付".equals(o.status) && s.nowMs() > o.createMs + s.seed.prices.order_timeout_minutes * 60_000L) {
            o.status = "已过期";
        }
        return o.status;
    }

    private Object orderBean(Order o) {
        List<String> names = new ArrayList<>();
        for (String c : o.courses) names.add(s.courseName(c));
        String timeout = java.time.Instant.ofEpochMilli(o.createMs + prices().order_timeout_minutes * 60_000L)
                .atZone(s.clock.getZone()).toLocalDateTime().format(Store.TIME);
        return map("orderID", o.orderID, "orderType", o.orderType, "status", status(s, o), "provinceID", o.province,
                "provinceName", s.provinceName(o.province),
                "content", map("month", o.months, "course", names, "expiration", o.expiration, "province", s.provinceName(o.province)),
                "realPay", "已支付".equals(o.status) ? Store.money(o.realPrice) : "0",
                "discount", Store.money(o.orderPrice.subtract(o.realPrice)), "create_time", o.createTime,
                "money", Store.money(o.orderPrice), "orderPrice", Store.money(o.orderPrice),
                "realPrice", Store.money(o.realPrice), "payType", o.payType, "payOrderID", o.payOrderID,
                "payTime", o.payTime, "timeout", timeout, "trade_type", o.tradeType);
    }
}
