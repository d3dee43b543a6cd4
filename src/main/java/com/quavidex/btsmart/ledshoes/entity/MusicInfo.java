/*
 * Serializable record for one audio track: ids, album and playlist numbers, title, artist, url,
 * path, duration, a time value, list position and an optional cover bitmap. Fields are set through
 * either constructor or the setters; nothing is derived or validated. Serialization skips the
 * bitmap, so a deserialized copy has a null bitmap and must reload it.
 */
package com.quavidex.btsmart.ledshoes.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MusicInfo implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class;
     * changing it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -7130440677218157438L;
    private long id;
    private long albumId;
    private String name; // 名字
    private long duration; // 时长
    private String artist; // 艺术家
    private String url; // url
    private transient Bitmap bitmap; // a Bitmap is not Serializable
    private long playlist;
    public String album;
    private int position;
    private long time;
    public String path;
    public String displayName;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets only name and time; ids and duration stay 0 and the strings stay null.
     */
    public MusicInfo(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getPlaylist() {
        return playlist;
    }

    public void setPlaylist(long playlist) {
        this.playlist = playlist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Overloaded by setDuration(int) below; both widen into the same long field, so the choice of
     * overload does not change the result.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public MusicInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Album, path, displayName, position, time and bitmap are left unset here.
     */
    public MusicInfo(String name, String artist, String url, long duration,
                     long id, long albumId, long playlist) {
        super();
        this.name = name;
        this.artist = artist;
        this.url = url;
        this.playlist = playlist;
        this.duration = duration;
        this.id = id;
        this.albumId = albumId;
    }

    /**
     * Omits album, path, displayName, position, time and the bitmap.
     */
    @Override
    public String toString() {
        return "MusicInfo [name=" + name + ", artist=" + artist
                + ", url=" + url + ", playlist=" + playlist + ", duration="
                + duration + ", _id=" + id + ", albumId=" + albumId + "]";
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
