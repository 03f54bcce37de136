package app.http;

/**
 * 接口返回的公共部分：code 为 200 表示成功，msg 为提示信息。
 */
public class BaseResult {
    public int code;
    public String msg;
}
