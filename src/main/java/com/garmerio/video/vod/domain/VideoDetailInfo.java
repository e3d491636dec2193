/*
 * Read-only, with getters only, so its values come from the Gson fill. videolist holds one
 * VideoList per source, each listing its VodUrl episodes, and about holds the related AboutInfo
 * lists. A missing key leaves its field null, or leaves typeid at 0.
 */
package com.garmerio.video.vod.domain;

import java.io.Serializable;
import java.util.List;

/** The detail JSON of one video, filled by Gson; field names are the JSON keys. */
public class VideoDetailInfo implements Serializable {

    private String id;
    private int typeid;
    private String title;
    private String vodpwd;
    private String[] director;
    private String[] type;
    private String[] actor;
    private String[] area;
    private String intro;
    private String pubtime;
    private String trunk;
    private String img_url;
    private List<VideoList> videolist;
    private AboutInfo about;

    public String getId() {
        return id;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getTitle() {
        return title;
    }

    public String getVodpwd() {
        return vodpwd;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this object; the
     * same holds for getType, getActor and getArea.
     */
    public String[] getDirector() {
        return director;
    }

    public String[] getType() {
        return type;
    }

    public String[] getActor() {
        return actor;
    }

    public String[] getArea() {
        return area;
    }

    public String getIntro() {
        return intro;
    }

    public String getPubtime() {
        return pubtime;
    }

    public String getTrunk() {
        return trunk;
    }

    public String getImg_url() {
        return img_url;
    }

    public List<VideoList> getVideolist() {
        return videolist;
    }

    public AboutInfo getAbout() {
        return about;
    }
}
