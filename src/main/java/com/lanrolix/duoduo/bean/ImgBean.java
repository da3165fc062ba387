/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lanrolix.duoduo.bean;

public class ImgBean {
}
