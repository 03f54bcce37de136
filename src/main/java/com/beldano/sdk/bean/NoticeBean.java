/*
 * Announcement response: a list of items, each holding an image address and a jump URL.
 */
package com.beldano.sdk.bean;

import java.util.List;

import app.http.BaseResult;

/**
 * 公告
 */
public class NoticeBean extends BaseResult {

    public List<DataBean> data;

    public static class DataBean {
        public String img_normal;
        public String jump_url;
    }
}
