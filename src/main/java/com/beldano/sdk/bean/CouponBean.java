/*
 * Maps a response carrying a list of coupon records, with the shared result fields inherited from
 * BaseResult.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.http.BaseResult;

public class CouponBean extends BaseResult {

    public List<DataBean> data;

    public static class DataBean implements Serializable {

        public String uid;
        public String is_enable;
        public String coupon_id;
        public String id;
        public String expire;
        public String reduce;
        public String full;
        public String cdkey;
        public String type;
        public String status;
        public List<String> game;
        /**
         * Being a plain int, it reads 0 on every record until code holding the list changes it.
         */
        public int isSelect ;//不返回，记录被选的
    }
}
