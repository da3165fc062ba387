/*
 * Holds one coupon item as eight public String fields, and each field also has a getter and setter
 * pair. The fields are public and the accessors only read or assign them, so setting a field
 * directly has the same effect as calling its setter. Prices, commission and rate all stay text,
 * so callers must parse them before any arithmetic and handle null or malformed values themselves.
 */
package com.lanrolix.duoduo.bean;

public class CouponBean {
    public String clickurl;
    public String commission;
    public String commissionRate;
    public String couponprice;
    public String numiid;
    public String pic;
    public String price;
    public String title;

    public String getClickurl() {
        return clickurl;
    }

    public void setClickurl(String clickurl) {
        this.clickurl = clickurl;
    }

    public String getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(String commissionRate) {
        this.commissionRate = commissionRate;
    }

    /**
     * The numiid and couponprice accessors are spelled with a lowercase name after get or set, so
     * callers must use getnumiid, setnumiid, getcouponprice and setcouponprice exactly.
     */
    public String getnumiid() {
        return numiid;
    }

    public void setnumiid(String numiid) {
        this.numiid = numiid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getcouponprice() {
        return couponprice;
    }

    public void setcouponprice(String couponprice) {
        this.couponprice = couponprice;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
