/*
 * Public mutable fields; VideoController.bindMenus passes a list of these to the episode list.
 */
package com.garmerio.video.vod.domain;

import java.io.Serializable;

/** One entry of a play list, as the players read it. */
public class VideoInfo implements Serializable {

    public String title;
    public String url;
}
