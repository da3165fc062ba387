package com.lanrolix.duoduo.bean;

/**
 * A named choice (coupon feedback reason).
 */
public class SynthesizeBean {
    private String name;

    public SynthesizeBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
