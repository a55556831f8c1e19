package zentetro.norvitix.video.downloader.tab;

/**
 * The listeners that the view showing a web node (BrowserView) sets on it while it is bound, and
 * clears when it binds another node.
 */
public final class WebNodeCallbacks {

    /** Told of the node's page loads. */
    public interface LoadListener {
    }

    /** Told of the node's state. */
    public interface StateListener {
    }

    /**
     * Null until set; setting null clears it.
     */
    private LoadListener loadListener;
    private StateListener stateListener;

    public LoadListener getLoadListener() {
        return loadListener;
    }

    /**
     * Replaces any earlier listener; one of each kind is held.
     */
    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public StateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
}
