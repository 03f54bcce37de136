package app.dialog;

/**
 * 由配置决定的开关
 */
public class SdkFlags {

    /**
     * SDK 休眠（配置 switch_data.is_sleep 为 1）：不主动弹出实名认证
     */
    public static volatile boolean suppressed;
}
