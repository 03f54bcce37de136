/*
 * Wraps a socket report with the token, app id, version and a timing flag of "1" or "0", all read
 * at construction. Both constructors then fill openid from the stored user info.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;

import f1.ReportConfig;

import java.io.Serializable;

public class SocketReportData implements Serializable {

    public String token = MMKVUtils.getToken();
    public String app_id = Constants.APP_ID;
    public String openid = "";
    public String data = "";
    public String timing = ReportConfig.isTiming?"1":"0";
    public String app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;

    public SocketReportData(){
        initOpenId();
    }

    public SocketReportData(String data){
        this.data = data;
        initOpenId();
    }
    public void  initOpenId(){
     LoginResultBean.DataBean dataBean =  MMKVUtils.getUserInfo();
     // With no saved user, openid keeps its empty default.
     if(dataBean!=null){
         openid = dataBean.account;
     }
    }
}
