/*
 * Holds one banner as two public strings, numIid and url.
 */
package com.lanrolix.duoduo.bean;

public class BannersBean {
    public String numIid;
    public String url;
}
