// Stand-in for the JD play SDK's EglSong (com.judian.support.jdplay), which no registry here
// serves: the song record the app fills for playback.
package com.judian.support.jdplay.api.data.resource;

public class EglSong {
    public String songId;
    public String Name;
    public String Path;
    public String imgPath;
    public String singer;
    public String albumName;
    public String des;
    public int sourceType;
}
