/*
 * Maps a response holding a list of banners, each with an image, a jump link and a display flag.
 */
package com.beldano.sdk.bean;

import java.util.List;

import app.http.BaseResult;

public class RankingBean extends BaseResult {

    public List<DataBean> data;
    public static class DataBean {
        public String banner_id;
        public String img_normal;
        public String jump_url;
        public boolean isShow;
    }
}
