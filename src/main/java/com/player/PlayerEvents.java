package com.player;

/** Events of a video player that the feeds listen for on the event bus. */
public final class PlayerEvents {

    private PlayerEvents() {
    }

    /** A player started or stopped playing; a feed pauses its own autoplay while another plays. */
    public static final class PlayStateEvent {
        public enum State { PLAY, PAUSE }

        private final State state;

        public PlayStateEvent(State state) {
            this.state = state;
        }

        public State getState() {
            return state;
        }
    }
}
