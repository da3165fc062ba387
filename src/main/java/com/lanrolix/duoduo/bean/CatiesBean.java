/*
 * Plain data holder with three public strings: desc, pic and title.
 */
package com.lanrolix.duoduo.bean;

public class CatiesBean {

    public String desc;
    public String pic;
    public String title;
}
