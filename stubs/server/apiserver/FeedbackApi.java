// Stand-in for the API server's feedback and message board endpoints: data kept in memory per server.
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackApi {

    /** imeis of admin devices: they get "ext" = 1 with the message list and may delete messages. */
    public static Set<String> admins;

    static final int PAGE_SIZE = 10;

    static void register(ApiServer s) {
        final Set<String> adminSet = Collections.synchronizedSet(new HashSet<String>());
        admins = adminSet;
        // handlers run one at a time (ApiServer.on)
        final Map<String, List<Map<String, Object>>> advice = new HashMap<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final int[] lastId = {0};

        s.on("PWAddAdvice.ashx", p -> {
            String content = unescape(p.get("content"));
            if (content.trim().isEmpty()) {
                return ApiServer.reply(0, "内容不能为空", null, null);
            }
            advice.computeIfAbsent(p.get("imei"), k -> new ArrayList<>()).add(0, item(++lastId[0], content));
            return ApiServer.reply(1, "感谢您的反馈", null, null);
        });
        s.on("PWGetMyAdvice.ashx", p -> {
            List<Map<String, Object>> mine = advice.get(p.get("imei"));
            if (mine == null) {
                return ApiServer.reply(0, "暂无反馈", null, null);
            }
            return ApiServer.reply(1, "", mine, null);
        });
        // newest first, PAGE_SIZE a page; an empty page answers code 0
        s.on("PWGetMessageList.ashx", p -> {
            int ext = adminSet.contains(p.get("imei")) ? 1 : 0;
            int from = PAGE_SIZE * parseInt(p.get("pagenum"));
            if (from < 0 || from >= messages.size()) {
                return ApiServer.reply(0, from > 0 ? "没有更多了" : "暂无留言", null, ext);
            }
            return ApiServer.reply(1, "", messages.subList(from, Math.min(from + PAGE_SIZE, messages.size())), ext);
        });
        s.on("PWAddMessage.ashx", p -> {
            String content = unescape(p.get("content"));
            if (content.trim().isEmpty()) {
                return ApiServer.reply(0, "内容不能为空", null, null);
            }
            Map<String, Object> m = item(++lastId[0], content);
            messages.add(0, m);
            return ApiServer.reply(1, "留言成功", m, null);
        });
        s.on("PWDelMsgAdmin.ashx", p -> {
            if (!adminSet.contains(p.get("imei"))) {
                return ApiServer.reply(-1, "没有权限", null, null);
            }
            int recId = parseInt(p.get("recid"));
            if (!messages.removeIf(m -> (Integer) m.get("recID") == recId)) {
                return ApiServer.reply(0, "留言不存在", null, null);
            }
            return ApiServer.reply(1, "删除成功", null, null);
        });
    }

    private static Map<String, Object> item(int recId, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("recID", recId);
        m.put("content", content);
        m.put("addTime", System.currentTimeMillis());
        return m;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Stores the text with the \\uXXXX escapes the app's StringEscaper made turned back into characters. */
    private static String unescape(String s) {
        if (s == null) {
            return "";
        }
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(sb).toString();
    }
}
