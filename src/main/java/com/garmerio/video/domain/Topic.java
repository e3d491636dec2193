/*
 * Wraps a list of TopicInfo; getData returns null until the field is filled.
 */
package com.garmerio.video.domain;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable {

  private List<TopicInfo> data;

  public List<TopicInfo> getData() {
    return data;
  }
}
