package com.lanrolix.duoduo.bean;

/**
 * One withdrawal; tx_finance is the payout's JSON text, or "null" while pending.
 */
public class TiXianBean {
    public String id;
    public String money;
    public String time;
    public String tx_finance;

    public void setId(String id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTx_finance(String tx_finance) {
        this.tx_finance = tx_finance;
    }
}
