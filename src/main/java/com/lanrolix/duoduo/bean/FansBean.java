/*
 * Holds one fan account record as sixteen public String fields, with times and flags kept as text,
 * so callers parse them themselves.
 */
package com.lanrolix.duoduo.bean;

public class FansBean {

    public String expired;
    public String id;
    public String income;
    public String isEnabled;
    public String locked;
    public String login_time;
    public String mobile;
    public String name;
    public String nickname;
    public String passwd;
    public String photo;
    public String pid;
    public String pids;
    public String reg_time;
    public String super_level;
    public String wxno;
}
