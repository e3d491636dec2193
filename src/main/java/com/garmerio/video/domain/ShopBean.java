/*
 * Gson-mapped record of five string fields, each bound by @SerializedName to the JSON key of the
 * same name, so renaming a Java field leaves the JSON mapping unchanged.
 */
package com.garmerio.video.domain;

import com.google.gson.annotations.SerializedName;

import decoder.StringDecoder;

public class ShopBean {

  /**
   * Any key missing from the JSON leaves its field null.
   */
  @SerializedName("fid")
  private String fid;
  @SerializedName("fname")
  private String fname;
  @SerializedName("fnumber")
  private String fnumber;
  @SerializedName("vnumber")
  private String vnumber;
  @SerializedName("state")
  private String state;

  public String getFid() {
    return fid;
  }

  public String getFname() {
    return fname;
  }

  public String getFnumber() {
    return fnumber;
  }

  public String getState() {
    return state;
  }

  public String getVnumber() {
    return vnumber;
  }

  public void setFid(String fid) {
    this.fid = fid;
  }

  public void setFname(String fname) {
    this.fname = fname;
  }

  public void setFnumber(String fnumber) {
    this.fnumber = fnumber;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setVnumber(String vnumber) {
    this.vnumber = vnumber;
  }

  @Override
  public String toString() {
    // Each value is followed by a quote character, and the text ends with a quote and a brace
    // after state; a null field prints as the word null.
    return StringDecoder.decode("", "") + fid + "'"
        + (StringDecoder.decode("", "") + fname + "'"
            + (StringDecoder.decode("", "") + fnumber + "'"
                + (StringDecoder.decode("", "") + vnumber + "'"
                    + (StringDecoder.decode("", "") + state
                        + "'}"))));
  }
}
