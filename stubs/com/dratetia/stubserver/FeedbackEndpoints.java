/*
 * Keeps feedback state in memory for StubServer, which asks it about any path it does not serve
 * itself. The synchronized answer method dispatches on the path, so pictures, records, the unread
 * flag and the outage mode all change under one lock. Picture ids are "img" plus the count so far
 * and record ids the count plus one, so both start at 1 and follow upload and submit order. Submit
 * walks the category tree one level per parameter and stops at the first missing one. Stored
 * pictures are served back by StubServer under feedback/pictures/<id>.
 */
package com.dratetia.stubserver;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The feedback endpoints of the replacement server, state in memory: categories (a small tree
 * with "900"), picture upload, submit (content 1..300 characters, known categories, uploaded
 * pictures; an empty picture is refused), records (newest first, paged, with replies; reading them clears the unread flag),
 * unread, and feedback/reply, which adds a reply as the support team would. feedback/outage lets a
 * test make later records pages fail: records=error answers code 1, records=broken a body that is not
 * JSON, anything else ends it.
 */
class FeedbackEndpoints {
    private static final Gson GSON = new Gson();

    static class Category {
        final String id;
        final String name;
        final List<Category> subCategories;

        Category(String id, String name, Category... subCategories) {
            this.id = id;
            this.name = name;
            this.subCategories = Arrays.asList(subCategories);
        }
    }

    private static final List<Category> CATEGORIES = Arrays.asList(
            new Category("1", "使用问题",
                    new Category("11", "搜索不到垃圾"),
                    new Category("12", "城市列表", new Category("121", "缺少我的城市"))),
            new Category("9", "垃圾分类", new Category("900", "识别结果不准")),
            new Category("2", "其他"));

    private final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private final List<Map<String, Object>> records = new ArrayList<>();
    private boolean unread;
    private String recordsOutage;

    /**
     * The answer for a feedback path, or null for another path.
     */
    synchronized String answer(String path, Map<String, String> params, byte[] body, String baseUrl) {
        switch (path) {
            case "/feedback/categories":
                return "{\"code\":0,\"data\":" + GSON.toJson(CATEGORIES) + "}";
            case "/feedback/unread":
                return "{\"code\":0,\"data\":{\"hasUnread\":\"" + unread + "\"}}";
            case "/feedback/upload":
                byte[] picture = partContent(body);
                if (picture.length == 0) {
                    return "{\"code\":1,\"msg\":\"图片为空\"}";
                }
                String id = "img" + (pictures.size() + 1);
                pictures.put(id, picture);
                return "{\"code\":0,\"data\":{\"temp\":\"" + id + "\"}}";
            case "/feedback/submit":
                return submit(params, baseUrl);
            case "/feedback/records":
                return records(params);
            case "/feedback/reply":
                return reply(params);
            case "/feedback/outage":
                recordsOutage = params.get("records");
                return "{\"code\":0}";
            default:
                return null;
        }
    }

    /**
     * The content of a one-part multipart body.
     */
    private static byte[] partContent(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--");
        return start < 0 || end < start + 4 ? new byte[0] : Arrays.copyOfRange(body, start + 4, end);
    }

    synchronized byte[] picture(String id) {
        return pictures.get(id);
    }

    private String submit(Map<String, String> params, String baseUrl) {
        String content = params.get("content");
        if (content == null || content.trim().isEmpty() || content.length() > 300) {
            return "{\"code\":1,\"msg\":\"反馈内容需在1到300字之间\"}";
        }
        List<Category> level = CATEGORIES;
        Map<String, Object> record = new LinkedHashMap<>();
        String[][] keys = {{"category", "categoryDesc"}, {"subCategory", "subCategoryDesc"}, {"subCategory3", "subCategory3Desc"}};
        for (String[] key : keys) {
            String categoryId = params.get(key[0]);
            if (categoryId == null) {
                break;
            }
            Category found = null;
            for (Category category : level) {
                if (category.id.equals(categoryId)) {
                    found = category;
                }
            }
            if (found == null) {
                return "{\"code\":1,\"msg\":\"未知的问题类型\"}";
            }
            record.put(key[0], found.id);
            record.put(key[1], found.name);
            level = found.subCategories;
        }
        List<String> urls = new ArrayList<>();
        String ids = params.get("pictures");
        if (ids != null && !ids.isEmpty()) {
            for (String picture : ids.split(",")) {
                if (!pictures.containsKey(picture)) {
                    return "{\"code\":1,\"msg\":\"图片未上传\"}";
                }
                urls.add(baseUrl + "feedback/pictures/" + picture);
            }
        }
        String recordId = String.valueOf(records.size() + 1);
        record.put("id", recordId);
        record.put("content", content);
        record.put("phone", params.get("phone"));
        record.put("carNumber", params.get("carNumber"));
        record.put("imageUrl", String.join(",", urls));
        record.put("cTime", now());
        record.put("replyList", new ArrayList<Map<String, String>>());
        records.add(record);
        return "{\"code\":0,\"data\":{\"id\":\"" + recordId + "\"}}";
    }

    private String records(Map<String, String> params) {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        if (page > 1 && "error".equals(recordsOutage)) {
            return "{\"code\":1,\"msg\":\"服务繁忙\"}";
        }
        if (page > 1 && "broken".equals(recordsOutage)) {
            return "<html>";
        }
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "10"));
        List<Map<String, Object>> newestFirst = new ArrayList<>(records);
        Collections.reverse(newestFirst);
        int from = Math.min((page - 1) * pageSize, newestFirst.size());
        int to = Math.min(from + pageSize, newestFirst.size());
        unread = false;
        return "{\"code\":0,\"data\":{\"list\":" + GSON.toJson(newestFirst.subList(from, to)) + "}}";
    }

    @SuppressWarnings("unchecked")
    private String reply(Map<String, String> params) {
        for (Map<String, Object> record : records) {
            if (record.get("id").equals(params.get("id"))) {
                Map<String, String> reply = new LinkedHashMap<>();
                reply.put("fid", params.get("id"));
                reply.put("userName", "客服");
                reply.put("content", params.get("content"));
                reply.put("cTime", now());
                ((List<Map<String, String>>) record.get("replyList")).add(reply);
                unread = true;
                return "{\"code\":0}";
            }
        }
        return "{\"code\":1,\"msg\":\"没有这条反馈\"}";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
