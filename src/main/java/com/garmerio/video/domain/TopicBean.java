/*
 * Gson-mapped response holding an int code, a message and a list of nested DataBean items. Each
 * item carries strings for title, pictures, state, description, next link and pwd, plus an int
 * lock. Fields are public and also have getters and setters, so Gson and callers can use either
 * form. toString on the outer object prints the list, which in turn calls each item's toString.
 */
package com.garmerio.video.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import decoder.StringDecoder;

public class TopicBean {

  @SerializedName("msg")
  public String msg;
  /**
   * An int, so a missing key leaves 0, and a JSON value that cannot be read as a number makes Gson
   * throw JsonSyntaxException.
   */
  @SerializedName("code")
  public int code;
  /**
   * Null when the key is absent, and toString then prints null.
   */
  @SerializedName("data")
  public List<DataBean> data;

  public int getCode() {
    return code;
  }

  public List<DataBean> getData() {
    return data;
  }

  public String getMsg() {
    return msg;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  @Override
  public String toString() {
    // Only msg is followed by a quote; code and the list are printed bare before the closing
    // brace.
    return StringDecoder.decode("", "") + code +
            (StringDecoder.decode("", "") + msg + "'"
                    +
                    (StringDecoder.decode("", "") + data + "}"));
  }

  /**
   * Static nested class, so Gson can build one per element of the data array without an outer
   * TopicBean instance.
   */
  public static class DataBean {

    @SerializedName("title")
    public String title;
    @SerializedName("pic")
    public String pic;
    @SerializedName("state")
    public String state;
    @SerializedName("describe")
    public String describe;
    @SerializedName("bigpic")
    public String bigpic;
    @SerializedName("nextlink")
    public String nextlink;
    @SerializedName("pwd")
    public String pwd;
    /**
     * Missing from the JSON it stays 0, the same as an explicit zero.
     */
    @SerializedName("lock")
    public int lock;

    public String getBigpic() {
      return bigpic;
    }

    public String getDescribe() {
      return describe;
    }

    public int getLock() {
      return lock;
    }

    public String getNextlink() {
      return nextlink;
    }

    public String getPic() {
      return pic;
    }

    public String getPwd() {
      return pwd;
    }

    public String getState() {
      return state;
    }

    public String getTitle() {
      return title;
    }

    public void setBigpic(String bigpic) {
      this.bigpic = bigpic;
    }

    public void setDescribe(String describe) {
      this.describe = describe;
    }

    public void setLock(int lock) {
      this.lock = lock;
    }

    public void setNextlink(String nextlink) {
      this.nextlink = nextlink;
    }

    public void setPic(String pic) {
      this.pic = pic;
    }

    public void setPwd(String pwd) {
      this.pwd = pwd;
    }

    public void setState(String state) {
      this.state = state;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    @Override
    public String toString() {
      // Prints the eight fields in declaration order. Each string is followed by a quote, and lock
      // comes last before the closing brace.
      return StringDecoder.decode("", "") + title + "'"
              + (StringDecoder.decode("", "") + pic + "'" + (StringDecoder.decode("", "") + state + "'" + (StringDecoder
              .decode("", "") + describe + "'"
              + (StringDecoder.decode("", "") + bigpic + "'"
                      + (StringDecoder.decode("", "") + nextlink + "'" + (StringDecoder.decode("", "") + pwd + "'" +
                      (StringDecoder.decode("", "") + lock
                              + "}")))))));
    }
  }
}
