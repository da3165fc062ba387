/*
 * Has the same fields as GoodsBean except commission. The two are separate types, so neither can
 * be cast to the other, and values must be copied field by field. It is Serializable without a
 * declared serialVersionUID.
 */
package com.lanrolix.duoduo.bean;

import java.io.Serializable;

public class GoodsDetails implements Serializable {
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
    public String videoId;
    public String itemUrl;
    public String showCommission;
}
