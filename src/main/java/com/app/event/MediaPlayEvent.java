package com.app.event;

/**
 * Posted on the event bus when a player starts, so that the other players pause. The source tells
 * who posted it: 0 is the music service, 2 the video player's play button.
 */
public class MediaPlayEvent {

    private final int source;

    /**
     * Any int is accepted; it is not checked against the known sources.
     */
    public MediaPlayEvent(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
