/*
 * One row in the coin recharge tier list; both flags use 1 to mean on.
 */
package com.beldano.sdk.bean;

/**
 * 平台币充值档位，level 为空时是自定义金额
 */
public class RechargeLevelBean {

    public String level;
    /**
     * 1 是自定义金额的输入框
     */
    public int isEditext;
    /**
     * 1 选中
     */
    public int isSelect;
}
