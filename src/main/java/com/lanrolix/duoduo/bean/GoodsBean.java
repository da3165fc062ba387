/*
 * Holds one goods listing as thirty public String fields, with counts, prices, rates and times all
 * kept as text. It implements Serializable but declares no serialVersionUID, so Java generates one
 * from the class shape, and adding or removing a field changes it.
 */
package com.lanrolix.duoduo.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
    public String id;
    public String numiid;
    public String title;
    public String content;
    public String description;
    public String cjcId;
    public String clickurl;
    public String commissionrate;
    public String couponprice;
    public String couponremaincount;
    public String coupontotalcount;
    public String pic;
    public String bannerPics;
    public String price;
    public String sellerid;
    public String volume;
    public String starttime;
    public String endtime;
    public String settop;
    public String praise;
    public String view;
    public String show;
    public String usertype;
    public String isVideo;
    public String provcity;
    public String nick;
    public String commission;
    public String videoId;
    public String itemUrl;
    public String showCommission;
}
