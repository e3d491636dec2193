/*
 * Mutable record of one locally kept album, with a getter and setter per field and no checks, so
 * every setter stores exactly what it is given. Strings start as null and ints as 0, so a record
 * whose typeId is never set counts as type 0 under the mapping above, and every numeric setting
 * reads 0 until written.
 */
package com.garmerio.video.vod.db;

/**
 * 一条本地专辑记录: typeId 0 订阅, 1 收藏, 2 播放历史.
 */
public class Album {
    private String albumId;
    /**
     * Values other than 0, 1 and 2 are accepted as given.
     */
    private int typeId;
    private String albumType;
    private String albumState;
    private String nextLink;
    private String albumPic;
    private String albumTitle;
    private int albumSourceType;
    private int playIndex;
    private int albumSpeed;
    /**
     * These four ints are set independently, so nothing here keeps them consistent with one
     * another; callers must write them together.
     */
    private int albumjumpstart;
    private int albumjumpend;
    private int albumjumpstartpos;
    private int albumjumpendpos;
    /**
     * Held as an int, so any stored value must fit in 32 bits.
     */
    private int collectionTime;

    public String getAlbumId() { return albumId; }
    public void setAlbumId(String albumId) { this.albumId = albumId; }
    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public String getAlbumType() { return albumType; }
    public void setAlbumType(String albumType) { this.albumType = albumType; }
    public String getAlbumState() { return albumState; }
    public void setAlbumState(String albumState) { this.albumState = albumState; }
    public String getNextLink() { return nextLink; }
    public void setNextLink(String nextLink) { this.nextLink = nextLink; }
    public String getAlbumPic() { return albumPic; }
    public void setAlbumPic(String albumPic) { this.albumPic = albumPic; }
    public String getAlbumTitle() { return albumTitle; }
    public void setAlbumTitle(String albumTitle) { this.albumTitle = albumTitle; }
    public int getAlbumSourceType() { return albumSourceType; }
    public void setAlbumSourceType(int albumSourceType) { this.albumSourceType = albumSourceType; }
    public int getPlayIndex() { return playIndex; }
    public void setPlayIndex(int playIndex) { this.playIndex = playIndex; }
    public int getAlbumSpeed() { return albumSpeed; }
    public void setAlbumSpeed(int albumSpeed) { this.albumSpeed = albumSpeed; }
    public int getAlbumjumpstart() { return albumjumpstart; }
    public void setAlbumjumpstart(int albumjumpstart) { this.albumjumpstart = albumjumpstart; }
    public int getAlbumjumpend() { return albumjumpend; }
    public void setAlbumjumpend(int albumjumpend) { this.albumjumpend = albumjumpend; }
    public int getAlbumjumpstartpos() { return albumjumpstartpos; }
    public void setAlbumjumpstartpos(int albumjumpstartpos) { this.albumjumpstartpos = albumjumpstartpos; }
    public int getAlbumjumpendpos() { return albumjumpendpos; }
    public void setAlbumjumpendpos(int albumjumpendpos) { this.albumjumpendpos = albumjumpendpos; }
    public int getCollectionTime() { return collectionTime; }
    public void setCollectionTime(int collectionTime) { this.collectionTime = collectionTime; }
}
