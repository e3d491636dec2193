/*
 * Holds one page of listing results: the page index, the page size, the total item and page
 * counts, and the VodDataInfo entries on that page. Each value is stored as given, with no check
 * that they agree. For example, with videonum 45 and pagesize 20, nothing makes totalpage 3 or
 * limits data to 20 entries.
 */
package com.garmerio.video.vod.domain;

import java.io.Serializable;
import java.util.List;

import decoder.StringDecoder;

public class VodTypeInfo implements Serializable {

    private int pageindex;
    private int pagesize;
    private int videonum;
    private int totalpage;
    /**
     * Serializing this object also needs the list and every VodDataInfo in it to be serializable.
     * The list is null until setData is called.
     */
    private List<VodDataInfo> data;

    public List<VodDataInfo> getData() {
        return data;
    }

    public int getPageindex() {
        return pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public int getVideonum() {
        return videonum;
    }

    public void setData(List<VodDataInfo> data) {
        this.data = data;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public void setVideonum(int videonum) {
        this.videonum = videonum;
    }

    @Override
    public String toString() {
        // The data list renders through List.toString, which calls toString on each VodDataInfo,
        // and a closing brace ends the text.
        return StringDecoder.decode("", "") + pageindex +
                StringDecoder.decode("", "") + videonum +
                StringDecoder.decode("", "") + totalpage +
                StringDecoder.decode("", "") + pagesize + StringDecoder.decode("", "") + data +
                '}';
    }


}
