package com.lanrolix.duoduo.bean;

/**
 * One commission entry; order is the order's JSON text.
 */
public class CommissionBean {
    public String income;
    public String time;
    public String order;

    public void setIncome(String income) {
        this.income = income;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
