/*
 * Filled from the about key of VideoDetailInfo; each list is null when its key is missing, so
 * callers should check before iterating.
 */
package com.garmerio.video.vod.domain;

import java.io.Serializable;
import java.util.List;

/** The "about" part of a detail: similar videos and videos with the same actors. */
public class AboutInfo implements Serializable {

    private List<VodDataInfo> similary;
    private List<VodDataInfo> actor;

    public List<VodDataInfo> getSimilary() {
        return similary;
    }

    public List<VodDataInfo> getActor() {
        return actor;
    }
}
