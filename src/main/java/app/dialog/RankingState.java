/*
 * Holds the ranking banners and shows them one after another through RoleInfo.showBanner, each
 * close moving to the next index. ranking must be filled before showRanking is called. Past the
 * last entry, it runs the bind-phone reminder check instead.
 */
package app.dialog;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.RankingBean;

import java.util.List;

/**
 * 排行榜广告图：公告之后依次显示，显示完后检查绑定手机提醒
 */
public class RankingState {

    public static List<RankingBean.DataBean> ranking;
    /**
     * 排行每次启动只请求一次
     */
    public static volatile boolean rankingFetched;

    public static void showRanking(int index) {
        // This also covers an empty list: showRanking(0) goes straight to the bind-phone check.
        if (index >= ranking.size()) {
            BindPhoneDialog.checkBindReminder();
            return;
        }
        RankingBean.DataBean item = ranking.get(index);
        // The class name is the dialog name, so every ranking banner shares one name. The close
        // callback shows index + 1.
        RoleInfo.showBanner(RankingState.class.getName(), item.img_normal, item.jump_url,
                Constants.EventKey.APP_SHOW_BANNER_RANK, Constants.EventKey.APP_BANNER_RANK, () -> showRanking(index + 1));
    }
}
