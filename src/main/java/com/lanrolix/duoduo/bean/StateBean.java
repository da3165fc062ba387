package com.lanrolix.duoduo.bean;

/**
 * One order row: the income and the order's JSON text.
 */
public class StateBean {
    private String income;
    private String order;

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
