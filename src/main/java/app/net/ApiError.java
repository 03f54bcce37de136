/*
 * An exception carrying an int type alongside the message. The negative constants are local codes;
 * other values are codes from the server response.
 */
package app.net;

/**
 * 接口请求错误：type 为后台返回的 code，或本地的无网络 / 数据异常编码。
 */
public class ApiError extends Exception {

    /** 无法连接服务器 */
    public static final int NO_NETWORK = -1;
    /** 返回数据无法解析 */
    public static final int BAD_DATA = -2;

    public final int type;

    public ApiError(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
