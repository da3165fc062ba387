/*
 * Holds ten public strings; sort, show and open stay text rather than numbers or booleans.
 */
package com.lanrolix.duoduo.bean;

public class TypeBean {
    public String id;
    public String pic;
    public String sort;
    public String description;
    public String keywords;
    public String type;
    public String name;
    public String show;
    public String open;
    public String time;
}
