// Part of the local stand-in server for the app's backend (see LocalServer).
package com.dallalor.zenratia.server;

import com.dallalor.zenratia.server.LocalServer.ApiException;
import com.dallalor.zenratia.server.LocalServer.Raw;
import com.dallalor.zenratia.server.LocalServer.Req;
import com.dallalor.zenratia.server.Store.Banner;
import com.dallalor.zenratia.server.Store.Help;
import com.dallalor.zenratia.server.Store.Upload;
import com.dallalor.zenratia.server.Store.Version;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.dallalor.zenratia.server.Store.map;

/**
 * Banners, version check with a downloadable APK, OSS upload credentials and the upload host
 * itself, feedback, protocol texts, help articles, and the pages and images web screens load.
 */
final class PublicApi {
    private static final String OSS_KEY_ID = "LTAI-local-stand-in", OSS_SECRET = "local-oss-secret";
    private final Store s;
    private final Map<String, byte[]> images = new HashMap<>();
    private byte[] apk;

    PublicApi(Store s) {
        this.s = s;
        images.put("banner1.png", png(750, 300, 0x2E86DE, 0x54A0FF));
        images.put("banner2.png", png(750, 300, 0x10AC84, 0x1DD1A1));
        images.put("avatar.png", png(120, 120, 0xFF9F43, 0xFECA57));
        images.put("cover.png", png(320, 180, 0x576574, 0x8395A7));
    }

    void register(LocalServer srv) {
        srv.route("api/banner/get", r -> {
            String province = r.str("province_id", "0");
            List<Object> list = new ArrayList<>();
            for (Banner b : s.seed.banners) {
                if (!"0".equals(b.province) && !b.province.equals(province)) continue;
                list.add(map("img", s.url(b.img), "url", s.url(b.url), "type", map("value", b.value, "label", b.label)));
            }
            return list;
        });
        srv.route("api/version/checkUpdate", this::checkUpdate);
        srv.route("Questions/oss", this::ossCredentials);
        srv.route("oss", this::ossUpload);
        srv.routePrefix("oss/", r -> {
            Upload u = s.uploads.get(r.path.substring("oss/".length()));
            if (u == null) return new Raw(404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
            return new Raw(200, u.mime, u.bytes);
        });
        srv.route("api/feedback/type", r -> s.seed.feedbackTypes);
        srv.route("api/Feedback/type", r -> s.seed.appFeedbackTypes);
        srv.route("api/feedback/add", r -> {
            List<String> types = r.list("type");
            String content = r.str("content", "");
            if (types.isEmpty() && content.trim().isEmpty()) throw new ApiException(500, "请选择问题类型或填写描述");
            Store.User u = r.userOrNull();
            s.feedback.add(map("kind", "paper", "userID", u == null ? null : u.userID, "client", r.str("client"),
                    "platform", r.str("platform"), "paperID", r.str("paperID"), "questionID", r.str("questionID"),
                    "type", types, "content", content, "time", s.nowText()));
            return null;
        });
        srv.route("api/Feedback/addFeedback", r -> {
            String content = r.str("feedbackContent", "");
            if (content.trim().isEmpty()) throw new ApiException(500, "请填写反馈内容");
            Store.User u = r.userOrNull();
            Map<String, Object> f = map("kind", "app", "userID", u == null ? null : u.userID, "time", s.nowText());
            r.json().entrySet().forEach(e -> f.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            s.feedback.add(f);
            return null;
        });
        srv.route("api/protocol/info", r -> {
            String text = s.seed.protocols.get(r.need("protocolID"));
            if (text == null) throw new ApiException(404, "协议不存在");
            return text;
        });
        srv.route("api/help/list", r -> {
            List<Object> list = new ArrayList<>();
            for (Help h : s.seed.help) list.add(map("id", h.id, "quTitle", h.quTitle, "quContent", h.quContent));
            return list;
        });
        srv.routePrefix("static/", r -> {
            byte[] img = images.get(r.path.substring("static/".length()));
            return img == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "image/png", img);
        });
        srv.routePrefix("web/", this::page);
        srv.routePrefix("share/", this::page);
        srv.routePrefix("download/", r -> {
            if (r.path.endsWith(".apk")) {
                if (!r.path.equals("download/zenratia-" + s.seed.version.versionCode + ".apk")) {
                    return new Raw(404, "text/plain", new byte[0]);
                }
                return new Raw(200, "application/vnd.android.package-archive", apk());
            }
            return page(r);
        });
    }

    // ---- version check ----
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** CheckVersionBean when a newer release exists (forced below the minimum version); null when up to date. */
    private Object checkUpdate(Req r) {
        Version v = s.seed.version;
        String current = r.str("curentversion", "0");
        if (!"android".equalsIgnoreCase(r.str("systemType", "android")) || compareVersions(current, v.versionCode) >= 0) {
            return null;
        }
        return map("versionCode", v.versionCode, "updateTip", v.updateTip,
                "isForceUpdate", compareVersions(current, v.minVersion) < 0 ? 1 : 0, "sourceSize", apk().length,
                "source", s.base + "/download/zenratia-" + v.versionCode + ".apk", "time", v.time);
    }

    /** A small APK-shaped archive standing for the release build. */
    private byte[] apk() {
        if (apk == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write(("<manifest package=\"com.zenratia.epaper\" android:versionName=\"" + s.seed.version.versionCode
                            + "\"/>").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                    zip.putNextEntry(new ZipEntry("assets/release.txt"));
                    zip.write(("release " + s.seed.version.versionCode + " " + s.seed.version.time).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                apk = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return apk;
    }

    // ---- OSS: signed post policy, then the upload host that checks it and stores the file ----
    private static String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(OSS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private Object ossCredentials(Req r) throws ApiException {
        Store.User u = r.user();
        String dir = r.need("dir");
        if (!dir.matches("[A-Za-z0-9_-]+")) throw new ApiException(500, "目录不正确");
        String prefix = dir + "/" + u.userID + "/";
        long expire = s.nowSec() + 1800;
        String policy = b64("{\"expiration\":\"" + Instant.ofEpochSecond(expire) + "\",\"conditions\":[[\"starts-with\",\"$key\",\""
                + prefix + "\"],[\"content-length-range\",0,10485760]]}");
        String callback = b64("{\"callbackUrl\":\"" + s.base + "/oss/callback\",\"callbackBody\":\"filename=${object}&size=${size}"
                + "&mimeType=${mimeType}&height=${imageInfo.height}&width=${imageInfo.width}\"}");
        return map("accessid", OSS_KEY_ID, "host", s.base + "/oss", "policy", policy, "signature", hmac(policy),
                "expire", String.valueOf(expire), "dir", prefix, "callback", callback);
    }

    private Object ossUpload(Req r) {
        Map<String, Object> parts = multipart(r.body, r.contentType);
        String policy = (String) parts.get("policy"), key = (String) parts.get("key");
        Object file = parts.get("file");
        String error = null;
        if (!OSS_KEY_ID.equals(parts.get("OSSAccessKeyId")) || policy == null || !hmac(policy).equals(parts.get("Signature"))) {
            error = "SignatureDoesNotMatch";
        } else if (!(file instanceof byte[][]) || key == null) {
            error = "InvalidArgument";
        } else {
            // Of the policy's conditions, this stub enforces only the key prefix and the
            // expiration. The content-length-range condition is never read, so a file larger than
            // 10485760 bytes is still stored, unlike OSS, which rejects an upload whose size falls
            // outside that range.
            String decoded = new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8);
            String prefix = decoded.replaceAll(".*\"\\$key\",\"([^\"]*)\".*", "$1");
            String exp = decoded.replaceAll(".*\"expiration\":\"([^\"]*)\".*", "$1");
            if (!key.startsWith(prefix) || key.contains("..")) error = "AccessDenied";
            else if (Instant.parse(exp).isBefore(Instant.ofEpochMilli(s.nowMs()))) error = "AccessDenied: policy expired";
        }
        // Error bodies here carry only a Code element, while OSS error responses also carry
        // elements such as Message and RequestId.
        if (error != null) return new Raw(403, "application/xml", ("<Error><Code>" + error + "</Code></Error>").getBytes(StandardCharsets.UTF_8));
        byte[][] f = (byte[][]) file;
        Upload u = new Upload();
        u.key = key;
        u.mime = new String(f[1], StandardCharsets.UTF_8);
        u.bytes = f[0];
        s.uploads.put(key, u);
        // When a callback field is present, OSS would POST the callbackBody to the callbackUrl and
        // relay that server's reply. This stub never contacts the callback URL and answers with
        // its own JSON instead. It fills width and height by decoding the stored bytes, and leaves
        // both empty when ImageIO cannot read them as an image.
        if (parts.get("callback") == null) return new Raw(200, "text/plain", new byte[0]);
        String w = "", h = "";
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(u.bytes));
            if (img != null) {
                w = String.valueOf(img.getWidth());
                h = String.valueOf(img.getHeight());
            }
        } catch (Exception ignored) {
        }
        return Raw.json(map("bucket", "zenratia-local", "filename", key, "mimeType", u.mime, "size", String.valueOf(u.bytes.length),
                "width", w, "height", h, "code", "200", "msg", "成功"));
    }

    /** Form fields as Strings; file parts as {bytes, content type}. */
    static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> out = new HashMap<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return out;
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                String type = headers.replaceAll("(?si).*content-type:\\s*([^\\r\\n]*).*", "$1");
                out.put(name, new byte[][]{data, (type.equals(headers) ? "application/octet-stream" : type).getBytes(StandardCharsets.UTF_8)});
            } else {
                out.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- pages and images ----
    private Object page(Req r) {
        String title, body;
        switch (r.path) {
            case "web/activity.html":
                title = "会员限时优惠";
                body = "<img src=\"/static/banner1.png\" style=\"width:100%\"/><p>开通年度会员立享优惠，两科9折，三科8折。</p>";
                break;
            case "web/about.html":
                title = "关于我们";
                body = "<img src=\"/static/banner2.png\" style=\"width:100%\"/><p>易刷题：覆盖多地区多科目的在线练习与模拟考试。</p>";
                break;
            case "share/index.html":
                title = "易刷题";
                body = "<img src=\"/static/cover.png\" style=\"width:100%\"/><p>好友邀请你一起刷题。</p><p><a href=\"/download/app/\">下载App</a></p>";
                break;
            case "web/kefu.html":
                title = "在线客服";
                body = "<p>工作日 9:00-18:00 在线解答购买、会员与题库问题。</p>"
                        + "<p><a id=\"qq\" href=\"mqqwpa://im/chat?chat_type=wpa&amp;uin=800000000&amp;version=1\">QQ在线咨询</a></p>";
                break;
            case "download/app":
            case "download/app/":
                title = "下载易刷题";
                body = "<p><a id=\"apk\" href=\"/download/zenratia-" + s.seed.version.versionCode + ".apk\">下载Android版 "
                        + s.seed.version.versionCode + "</a></p>";
                break;
            default:
                return new Raw(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>");
    }

    /** A placeholder PNG: a two-colour checker of 40-pixel squares, encoded by hand. */
    static byte[] png(int w, int h, int c1, int c2) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int c = ((x / 40 + y / 40) % 2 == 0) ? c1 : c2;
                    raw.write(c >> 16 & 0xFF);
                    raw.write(c >> 8 & 0xFF);
                    raw.write(c & 0xFF);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
