/*
 * Read-only reply holder: getCode is 0 and getMsg null until filled.
 */
package com.garmerio.video.domain;

/** 服务器应答: code 为状态码 (200 成功), msg 为加密后的内容. */
public class Vipinfo {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
