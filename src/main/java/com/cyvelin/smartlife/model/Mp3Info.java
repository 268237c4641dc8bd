/*
 * A plain holder for one audio track: its ids, title and artist, its length and its file location,
 * each set and read separately with no checks.
 */
package com.cyvelin.smartlife.model;
/**
 * A song on the phone, as the media store lists it.
 */
public class Mp3Info {

    private long id;
    private String title;
    private String artist;
    /**
     * albumId is a separate key from id, and the two are not interchangeable.
     */
    private long albumId;
    /**
     * Length in milliseconds.
     */
    private long duration;
    /**
     * Absolute file path.
     */
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns milliseconds, so a track of 3 minutes 25 seconds gives 205000; divide by 1000 for
     * seconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
