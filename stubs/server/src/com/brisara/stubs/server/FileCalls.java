// Part of the backend's stand-in (stubs/server): the file calls. It hands out upload addresses
// on itself (upPicPre, ossPre), stores the bytes put there (uploadAli, uploadAli2) or posted as a
// form (upPic), names them (filePlatformOssFile), serves them back at the signed addresses the
// app's SignUtil builds (fileupload/image/W/H?key=..&signature=..&access_token=..), and answers
// getImageConfig from the seed's "imageConfigs" (by taskName).
package com.brisara.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class FileCalls {
    private final StubServer server;
    /** Stored files by key. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Keys handed out for an upload that hasn't come yet. */
    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    FileCalls(StubServer server) {
        this.server = server;
        server.handlers.put("upPicPre", this::upPicPre);
        server.handlers.put("uploadAli", c -> store(c, c.param("fileSno")));
        server.handlers.put("ossPre", this::ossPre);
        server.handlers.put("uploadAli2", c -> store(c, c.param("fileKey")));
        server.handlers.put("upPic", this::upPic);
        server.handlers.put("filePlatformOssFile", this::filePlatformOssFile);
        server.handlers.put("getImageConfig", this::getImageConfig);
    }

    private String newKey(String ext) {
        String key = UUID.randomUUID().toString().replace("-", "") + "." + (ext == null || ext.isEmpty() ? "png" : ext);
        issued.add(key);
        return key;
    }

    /** One upload address (ossUrl) and key (fileSno) for each of body.childs[].fileExt. */
    private Object upPicPre(StubServer.Call c) {
        JsonElement childs = c.body.get("childs");
        if (childs == null || !childs.isJsonArray() || childs.getAsJsonArray().size() == 0) {
            throw new StubServer.Refused("没有要上传的文件");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement child : childs.getAsJsonArray()) {
            String sno = newKey(StubServer.str(child.getAsJsonObject(), "fileExt"));
            JsonObject oss = new JsonObject();
            oss.addProperty("ossUrl", c.base + "uploadAli?fileSno=" + sno);
            oss.addProperty("fileSno", sno);
            list.add(oss);
        }
        return list;
    }

    private Object ossPre(StubServer.Call c) {
        String key = newKey(c.param("fileExt"));
        JsonObject pre = new JsonObject();
        pre.addProperty("fileKey", key);
        pre.addProperty("url", c.base + "uploadAli2?fileKey=" + key);
        return pre;
    }

    private Object store(StubServer.Call c, String key) {
        if (key == null || !issued.remove(key)) {
            throw new StubServer.Refused("上传地址无效");
        }
        if (c.bytes.length == 0) {
            issued.add(key);
            throw new StubServer.Refused("文件为空");
        }
        files.put(key, c.bytes);
        return key;
    }

    /** A multipart form: the "file" part is stored under a new key, handed back as fileKey. */
    private Object upPic(StubServer.Call c) {
        String type = c.contentType == null ? "" : c.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) throw new StubServer.Refused("不是文件表单");
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so the file part comes back byte for byte
        String form = new String(c.bytes, StandardCharsets.ISO_8859_1);
        for (String part : form.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\"")) continue;
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = part.substring(0, headEnd).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            String key = newKey(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "png");
            issued.remove(key);
            files.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject result = new JsonObject();
            result.addProperty("fileKey", key);
            return result;
        }
        throw new StubServer.Refused("没有文件");
    }

    /** Where a stored file can be fetched: url (full size) and realizeUrl (thumbnail), signed. */
    private Object filePlatformOssFile(StubServer.Call c) throws Exception {
        String key = c.param("imgKey");
        if (key == null || !files.containsKey(key)) throw new StubServer.Refused("文件不存在");
        JsonObject bean = new JsonObject();
        bean.addProperty("url", signed(c, key, "0/0"));
        bean.addProperty("realizeUrl", signed(c, key, "240/180"));
        return bean;
    }

    private String signed(StubServer.Call c, String key, String size) throws Exception {
        return c.base + "fileupload/image/" + size + "?key=" + key + "&signature=" + sign(key) + "&access_token=" + c.token;
    }

    /** The same signature as the app's SignUtil: MD5 of key, code and today's date. */
    static String sign(String key) throws Exception {
        String text = "key=" + key + "&code=IMAGE_SIGN_CODE" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private Object getImageConfig(StubServer.Call c) {
        JsonObject configs = server.data.getAsJsonObject("imageConfigs");
        String task = c.param("taskName");
        // asked by order type and status (the release replenish): the seed keys those "type-status"
        if (task == null && c.param("orderType") != null) task = c.param("orderType") + "-" + c.param("status");
        if (configs != null && task != null && configs.has(task)) return configs.get(task);
        JsonObject none = new JsonObject();
        none.add("files", new JsonArray());
        return none;
    }

    /** GET fileupload/image/W/H: the stored bytes, when signature and token hold. */
    void serveFile(HttpExchange ex, Map<String, String> query) throws Exception {
        String key = query.get("key");
        int status;
        byte[] bytes = key == null ? null : files.get(key);
        if (!server.tokens.containsKey(String.valueOf(query.get("access_token")))) {
            status = 401;
        } else if (key == null || !sign(key).equals(query.get("signature"))) {
            status = 403;
        } else {
            status = bytes == null ? 404 : 200;
        }
        String name = key == null ? "" : key.toLowerCase();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".mp4") ? "video/mp4" : "image/" + (name.endsWith(".jpg") ? "jpeg" : "png"));
        ex.sendResponseHeaders(status, status == 200 ? bytes.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            if (status == 200) out.write(bytes);
        }
    }
}
