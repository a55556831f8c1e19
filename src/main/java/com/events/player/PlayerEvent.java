package com.events.player;

/**
 * Posted on the event bus when a player starts. Type 2 comes from the floating window player;
 * a player that receives another player's event pauses.
 */
public class PlayerEvent {
    /**
     * Fixed when the event is built, so every subscriber sees the same type.
     */
    private final int type;

    public PlayerEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
