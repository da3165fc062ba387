/*
 * Serializable record of one order with twenty-eight public String fields named in snake_case.
 * Every value stays a String, including prices, ratios, incomes, times and status, whether it
 * looks numeric or not. Any arithmetic or comparison therefore needs parsing first, and the caller
 * must handle null or unparseable values.
 */
package com.lanrolix.duoduo.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
    public String id;
    public String hit_time;
    public String order_num;
    public String create_time;
    public String price;
    public String pic;
    public String num;
    public String product_id;
    public String product_info;
    public String js_money;
    public String bt_money;
    public String commision_ratio;
    public String order_type;
    public String status;
    public String bt_ratio;
    public String get_time;
    public String commission_money;
    public String type_name;
    public String get_radio;
    public String pre_income;
    public String act_income;
    public String type_level;
    public String finance_pids;
    public String user_type;
    public String ww_name;
    public String finish_station;
    public String pay_price;
    public String store_name;
}
