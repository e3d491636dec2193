/*
 * Serializable holder for a response made of a code, a message and a list of RecommendInfo
 * entries, read and written through plain getters and setters.
 */
package com.garmerio.video.domain;

import java.io.Serializable;
import java.util.List;

import decoder.StringDecoder;

public class Recommend implements Serializable {


  private String code;
  private String msg;
  /**
   * May be null, which toString prints as null; for 25 entries toString shows min(25, 10) = 10 of
   * them.
   */
  private List<RecommendInfo> data;

  public String getCode() {
    return code;
  }

  public List<RecommendInfo> getData() {
    return data;
  }

  public String getMsg() {
    return msg;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setData(List<RecommendInfo> data) {
    this.data = data;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  @Override
  public String toString() {
    // only the first ten entries of data are printed
    return StringDecoder.decode("", "") + code + (StringDecoder.decode("", "") + msg
            + StringDecoder.decode("", "") + (data != null ? data.subList(0, Math.min
            (data.size(), 10)) : null) + StringDecoder.decode("", ""));
  }
}
