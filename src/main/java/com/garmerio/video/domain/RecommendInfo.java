/*
 * Read-only Serializable holder of one recommended entry's string fields. It has no setters and no
 * constructor arguments, so its values can only be filled reflectively, and every getter returns
 * null until then.
 */
package com.garmerio.video.domain;

import java.io.Serializable;

public class RecommendInfo implements Serializable {

  private String tjurl;
  private String state;
  private String tjtype;
  private String tjpwd;
  private String tjinfo;
  private String tjpicslideur;
  private String tjpicur;
  private String tjwei;

  public String getTjurl() {
    return tjurl;
  }

  public String getState() {
    return state;
  }

  public String getTjtype() {
    return tjtype;
  }

  public String getTjpwd() {
    return tjpwd;
  }

  public String getTjinfo() {
    return tjinfo;
  }

  public String getTjpicslideur() {
    return tjpicslideur;
  }

  public String getTjpicur() {
    return tjpicur;
  }

  public String getTjwei() {
    return tjwei;
  }
}
