/*
 * Serializable record of one group member with five public strings: id, nickname, mobile, photo
 * and regTime.
 */
package com.lanrolix.duoduo.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {
    public String id;
    public String nickname;
    public String mobile;
    public String photo;
    public String regTime;
}
