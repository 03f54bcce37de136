/*
 * Builds dynamic proxies for com.beldano.sdk.net.ApiService. Each interface call takes its first
 * argument as the form parameters, reads the path from @ApiPath and returns a Call that posts to
 * base URL plus path when run. post sends the form through send and then parses the body twice:
 * once as BaseResult for code and message, and once as the Call's type argument. I/O errors,
 * unparsable bodies and non-200 codes are turned into ApiError. userApi(), orderApi() and
 * versionApi() read the volatile URL fields at the moment they are called, and the proxy keeps
 * that value.
 */
package app.api;

import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.http.BaseResult;
import app.net.ApiError;
import async.Call;
import http.ApiPath;

/**
 * 接口地址与接口实例：各服务的基础地址由配置填入，userApi()/orderApi()/versionApi()
 * 返回绑定对应地址的 {@link com.beldano.sdk.net.ApiService}，请求以表单 POST 发出，返回的 JSON 解析为接口声明的类型。
 */
public class ApiService {

    /** 数据中心2.0上报地址 */
    public static volatile String V2_REPORT_URL = "";
    /** 数据中心3.0上报地址 */
    public static volatile String V3_REPORT_URL = "";
    /** 用户、登录等接口的基础地址 */
    public static volatile String USER_URL = "";
    /** 下单、订单查询接口的基础地址 */
    public static volatile String ORDER_URL = "";
    /** 版本检查接口的基础地址 */
    public static volatile String VERSION_URL = "";

    /**
     * Both timeouts are in milliseconds, 15 s each.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    public static com.beldano.sdk.net.ApiService userApi() {
        return create(USER_URL);
    }

    public static com.beldano.sdk.net.ApiService orderApi() {
        return create(ORDER_URL);
    }

    public static com.beldano.sdk.net.ApiService versionApi() {
        return create(VERSION_URL);
    }

    /**
     * @param baseUrl 基础地址，接口路径拼在其后
     */
    public static com.beldano.sdk.net.ApiService create(final String baseUrl) {
        // Every interface method must take the form map as its first argument and carry @ApiPath;
        // the handler reads both without checks.
        return (com.beldano.sdk.net.ApiService) Proxy.newProxyInstance(
                com.beldano.sdk.net.ApiService.class.getClassLoader(),
                new Class<?>[]{com.beldano.sdk.net.ApiService.class},
                (proxy, method, args) -> {
                    @SuppressWarnings("unchecked")
                    Map<String, String> params = (Map<String, String>) args[0];
                    String path = method.getAnnotation(ApiPath.class).value();
                    // The request runs inside the lambda handed to Call, not during this method
                    // call; the URL and result type are fixed now.
                    return new Call<>(() -> post(joinUrl(baseUrl, path), params, resultType(method)));
                });
    }

    /**
     * 配置未下发的地址为 null，此时请求按连接失败处理
     */
    public static String joinUrl(String baseUrl, String path) {
        // A bare path has no protocol, so new URL throws MalformedURLException, an IOException,
        // and post reports it as NO_NETWORK.
        if (baseUrl == null) return path;
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    /**
     * @return Call&lt;T&gt; 中的 T
     */
    public static Class<?> resultType(Method method) {
        // Works only when the return type is a parameterized type whose argument is a plain class:
        // Call<LoginResultBean> yields LoginResultBean, while a raw Call or a nested generic
        // argument fails the cast.
        ParameterizedType type = (ParameterizedType) method.getGenericReturnType();
        return (Class<?>) type.getActualTypeArguments()[0];
    }

    /**
     * 以表单 POST 参数，code 为 200 时把返回数据解析为 resultType
     */
    public static <T> T post(String url, Map<String, String> params, Class<T> resultType) throws ApiError {
        String body;
        try {
            body = send(url, formEncode(params));
        } catch (IOException e) {
            LogTool.e(url + " 请求失败：" + e);
            throw new ApiError(ApiError.NO_NETWORK, ResourceUtil.getString("aw_net_fail_hint"));
        }
        LogTool.d(url + " 返回：" + body);
        BaseResult base;
        T result;
        try {
            // The same body is parsed twice: BaseResult supplies code and msg, and the second pass
            // fills the declared type; any parse exception falls through to BAD_DATA.
            base = FastJsonUtils.toObj(body, BaseResult.class);
            result = FastJsonUtils.toObj(body, resultType);
        } catch (RuntimeException e) {
            base = null;
            result = null;
        }
        if (base == null || result == null) {
            throw new ApiError(ApiError.BAD_DATA, ResourceUtil.getString("aw_data_parse_fail"));
        }
        // The server's own code and message are carried in the ApiError, so a code of 401 reaches
        // the caller with its text.
        if (base.code != 200) {
            throw new ApiError(base.code, base.msg);
        }
        return result;
    }

    public static String formEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty field, so {a=null} encodes as 'a='; keys and values
            // are URL-encoded in UTF-8, so a space becomes '+'.
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    public static String send(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // For status 400 and above the error stream is read, so a JSON error body still
            // reaches the parser.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            try (InputStream input = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int len;
                while ((len = input.read(bytes)) != -1) {
                    buffer.write(bytes, 0, len);
                }
                // Collects the whole body in 4 KB chunks and decodes it as UTF-8 once at the end,
                // so a multi-byte character split across chunks stays intact.
                return buffer.toString("UTF-8");
            }
        } finally {
            // disconnect runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
