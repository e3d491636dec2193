/*
 * One entry of a video grid. GridAdapter shows its pic, title, state and score but does not read
 * type or nextlink. Every getter returns null for a key missing from the data.
 */
package com.garmerio.video.vod.domain;

import java.io.Serializable;

public class VodDataInfo implements Serializable {

    private String title;
    private String pic;
    private String state;
    private String score;
    private String type;
    private String nextlink;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getState() {
        return state;
    }

    public String getScore() {
        return score;
    }

    public String getType() {
        return type;
    }

    public String getNextlink() {
        return nextlink;
    }
}
