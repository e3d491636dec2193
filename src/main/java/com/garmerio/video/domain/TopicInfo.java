/*
 * Gson-mapped record of thirteen fields, each bound by @SerializedName to the same-named JSON key.
 * Ten are strings and three are ints: id, tjwei and status. Getters and setters mirror the public
 * fields one to one, and toString lists every field in declaration order.
 */
package com.garmerio.video.domain;

import com.google.gson.annotations.SerializedName;

import decoder.StringDecoder;

public class TopicInfo {

  /**
   * A missing id key leaves 0, which cannot be told apart from an explicit zero.
   */
  @SerializedName("id")
  public int id;
  @SerializedName("ztname")
  public String ztname;
  @SerializedName("bigpic")
  public String bigpic;
  @SerializedName("smallpic")
  public String smallpic;
  @SerializedName("zttag")
  public String zttag;
  /**
   * Like id and status, an int, so Gson throws JsonSyntaxException if the JSON holds a value that
   * cannot be read as a number.
   */
  @SerializedName("tjwei")
  public int tjwei;
  @SerializedName("ztdescribe")
  public String ztdescribe;
  @SerializedName("videoid")
  public String videoid;
  @SerializedName("typename")
  public String typename;
  @SerializedName("status")
  public int status;
  @SerializedName("linkurl")
  public String linkurl;
  /**
   * Kept as raw text; nothing here parses it into a date or compares it with the current time.
   */
  @SerializedName("expiretime")
  public String expiretime;
  @SerializedName("ztcontent")
  public String ztcontent;

  public String getBigpic() {
    return bigpic;
  }

  public String getExpiretime() {
    return expiretime;
  }

  public int getId() {
    return id;
  }

  public String getLinkurl() {
    return linkurl;
  }

  public String getSmallpic() {
    return smallpic;
  }

  public int getStatus() {
    return status;
  }

  public int getTjwei() {
    return tjwei;
  }

  public String getTypename() {
    return typename;
  }

  public String getVideoid() {
    return videoid;
  }

  public String getZtcontent() {
    return ztcontent;
  }

  public String getZtdescribe() {
    return ztdescribe;
  }

  public String getZtname() {
    return ztname;
  }

  public String getZttag() {
    return zttag;
  }

  public void setBigpic(String bigpic) {
    this.bigpic = bigpic;
  }

  public void setExpiretime(String expiretime) {
    this.expiretime = expiretime;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLinkurl(String linkurl) {
    this.linkurl = linkurl;
  }

  public void setSmallpic(String smallpic) {
    this.smallpic = smallpic;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTjwei(int tjwei) {
    this.tjwei = tjwei;
  }

  public void setTypename(String typename) {
    this.typename = typename;
  }

  public void setVideoid(String videoid) {
    this.videoid = videoid;
  }

  public void setZtcontent(String ztcontent) {
    this.ztcontent = ztcontent;
  }

  public void setZtdescribe(String ztdescribe) {
    this.ztdescribe = ztdescribe;
  }

  public void setZtname(String ztname) {
    this.ztname = ztname;
  }

  public void setZttag(String zttag) {
    this.zttag = zttag;
  }

  @Override
  public String toString() {
    // Each string field is followed by a quote and printed as null when unset. The ints id, tjwei
    // and status appear bare, with 0 when absent. The text ends with a quote and a brace after
    // ztcontent.
    return StringDecoder.decode("", "") + id + (StringDecoder.decode("", "") + ztname + "'"
        + (StringDecoder.decode("", "") + bigpic + "'"
            + (StringDecoder.decode("", "") + smallpic + "'"
                + (StringDecoder.decode("", "") + zttag + "'"
                    + (StringDecoder.decode("", "") + tjwei
                        + (StringDecoder.decode("", "") + ztdescribe + "'"
                            + (StringDecoder.decode("", "") + videoid + "'"
                                + (StringDecoder.decode("", "") + typename + "'"
                                    + (StringDecoder.decode("", "") + status
                                        + (StringDecoder.decode("", "") + linkurl + "'"
                                            + (StringDecoder.decode("", "") + expiretime + "'"
                                                + (StringDecoder.decode("", "") + ztcontent
                                                    + "'}"))))))))))));
  }
}
