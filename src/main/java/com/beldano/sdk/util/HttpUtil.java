/*
 * Two independent helpers: one joins parameters for signing, and the other sends a blocking JSON
 * POST and reports only the status code.
 */
package com.beldano.sdk.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 签名用的参数串，以及数据中心上报的 POST 请求。
 */
public class HttpUtil {

    /** 按 map 的顺序拼成 "k=v&k=v" */
    public static String getParamStr(Map<String, String> map) {
        // Keys and values are neither encoded nor sorted, so callers that need key order pass a
        // sorted map such as the result of Kits.sortMapByKey. An empty map gives "", and a null
        // value prints as "null".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 以 JSON 正文 POST 到 url，auth 放在 Authorization 头里。
     *
     * @return 响应码的文字，如 "200"；请求失败时为 "-1"
     */
    public static String sendPost(String url, String auth, String json) {
        HttpURLConnection conn = null;
        try {
            // Blocking call; Android rejects network use on the main thread, so run it on a worker
            // such as AppExecutors.networkIO().
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Authorization", auth);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Error statuses such as 404 come back as their code; only exceptions give "-1".
            return String.valueOf(conn.getResponseCode());
        } catch (Exception e) {
            LogTool.e(e);
            return "-1";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
