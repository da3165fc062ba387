/*
 * Holds one circle post: its id, title and description strings plus the list of coupons it shows,
 * through plain getters and setters.
 */
package com.lanrolix.duoduo.bean;

import java.util.List;

/**
 * One post of the coupon circle, with its coupons.
 */
public class CircleBean {
    private String id;
    private String title;
    private String description;
    /**
     * The post's coupons; this stays null until setClist is called.
     */
    private List<CouponBean> clist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CouponBean> getClist() {
        return clist;
    }

    public void setClist(List<CouponBean> clist) {
        this.clist = clist;
    }
}
