/*
 * Serializable record of one user account with twenty-two public String fields, including token
 * and money. Only money has a getter and setter. Both the accessors and direct access touch the
 * same public field, so they always stay in step.
 */
package com.lanrolix.duoduo.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String id;
    public String name;
    public String nickname;
    public String photo;
    public String mobile;
    public String wxno;
    public String realname;
    public String inviteCode;
    public String pids;
    public String fPids;
    public String fPidsRoles;
    public String passwd;
    public String regTime;
    public String locked;
    public String isenabled;
    public String loginTime;
    public String loginIp;
    public String expired;
    public String income;
    public String roleLevel;
    public String token;
    public String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
