// Stand-in for the JD play SDK's SongSource (com.judian.support.jdplay), which no registry here
// serves: the song sources the app names, each with its id.
package com.judian.support.jdplay.api.data.resource;

public enum SongSource {
    Migu(1),
    LrtsMusic(2);

    private final int id;

    SongSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
