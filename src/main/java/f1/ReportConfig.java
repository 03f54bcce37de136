package f1;

/**
 * Socket 上报配置
 */
public class ReportConfig {

    /**
     * 是否为定时上报，随 SocketReportData.timing 上报（"1" / "0"）
     */
    public static volatile boolean isTiming;
}
