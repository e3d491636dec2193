/*
 * Read-only and filled along with VideoDetailInfo; getList returns null when the source has no
 * list key, so check it before counting episodes.
 */
package com.garmerio.video.vod.domain;

import java.io.Serializable;
import java.util.List;

/** One source of a video: its shown name, where it comes from and its episodes. */
public class VideoList implements Serializable {

    private String show;
    private String from;
    private List<VodUrl> list;

    public String getShow() {
        return show;
    }

    public String getFrom() {
        return from;
    }

    public List<VodUrl> getList() {
        return list;
    }
}
