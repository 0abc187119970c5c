/*
 * Gson fills this card, which has getters only. money and addition stay the strings the server
 * sends, so any arithmetic on them needs parsing first.
 */
package com.norvilia.withme.module.telchat.pay.model;

import com.norvilia.withme.model.GsonBean;

/**
 * One recharge card on sale (RECHARGE_CARD_LIST, data.recharges). additionFlag 1 shows the
 * time-limited extra coins.
 */
public class Recharge extends GsonBean {
    private int id;
    private String money;
    private String addition;
    private int additionFlag;

    public int getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getAddition() {
        return addition;
    }

    public int getAdditionFlag() {
        return additionFlag;
    }
}
