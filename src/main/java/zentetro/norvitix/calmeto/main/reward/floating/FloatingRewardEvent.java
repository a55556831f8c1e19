/*
 * Carries one countdown update to CountDownView.onCountDownEvent: the reward kind, the stage of
 * the countdown, elapsed milliseconds in the current circle and the circle number. It is built
 * directly or through the Builder, and only status and currentTime have getters.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

public class FloatingRewardEvent {
    private EventType type;
    private EventStatus status;
    /**
     * Elapsed milliseconds; CountDownView shows this value divided by 100 and pays out when it
     * equals the circle duration.
     */
    private long currentTime;
    private int currentCircle;

    public FloatingRewardEvent(FloatingRewardEvent.EventType type, FloatingRewardEvent.EventStatus status, long currentTime, int currentCircle) {
        this.type = type;
        this.status = status;
        this.currentTime = currentTime;
        this.currentCircle = currentCircle;
    }

    public EventStatus getStatus() {
        return status;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Fields left unset stay null or 0, and each build call makes a new event from the current
     * values.
     */
    public static final class Builder {
        private EventType type;
        private EventStatus status;
        private long currentTime;
        private int currentCircle;

        public FloatingRewardEvent.Builder setType(FloatingRewardEvent.EventType type) {
            this.type = type;
            return this;
        }

        public FloatingRewardEvent.Builder setStatus(FloatingRewardEvent.EventStatus status) {
            this.status = status;
            return this;
        }
        public FloatingRewardEvent.Builder setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
            return this;
        }

        public FloatingRewardEvent.Builder setCurrentCircle(int currentCircle) {
            this.currentCircle = currentCircle;
            return this;
        }

        public FloatingRewardEvent build() {
            return new FloatingRewardEvent(this.type, this.status, this.currentTime, this.currentCircle);
        }
    }

    @Override
    public String toString() {
        return "CountDownEvent{" +
                "mType=" + type +
                ", mStatus=" + status +
                ", mCurrentTime=" + currentTime +
                ", mCurrentCircle=" + currentCircle +
                '}';
    }

    public enum EventType {
        COIN,
        BOX
    }

    /**
     * CountDownView treats CIRCLE_FINISH, PAUSE and TASK_FINISH specially; INIT, START, CIRCLE_NEW
     * and TICK only update progress and rewind the coin animation.
     */
    public enum EventStatus {
        INIT, START, CIRCLE_NEW, TICK,
        CIRCLE_FINISH,
        PAUSE,
        TASK_FINISH
    }
}
