package zentetro.norvitix.video.downloader.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps weak references to registered listeners; subclasses walk mListeners under its lock after
 * updateLocked has dropped the cleared ones.
 */
public class Observable<T> {
    protected final List<WeakReference<T>> mListeners = new ArrayList<>();

    public void register(T listener) {
        synchronized (mListeners) {
            // Cleared references are dropped first, so dead entries do not pile up.
            updateLocked();
            for (WeakReference<T> ref : mListeners) {
                // Matching is by identity: the same object registers once, while an equal but
                // distinct one gets its own entry.
                if (ref.get() == listener) {
                    return;
                }
            }
            // Only a weak reference is kept, so a listener held nowhere else can be collected and
            // then stops hearing.
            mListeners.add(new WeakReference<>(listener));
        }
    }

    public void unregister(T listener) {
        unbind(listener);
    }

    /** Drops every listener that is the given owner, and the cleared ones. */
    public void unbind(Object owner) {
        synchronized (mListeners) {
            Iterator<WeakReference<T>> it = mListeners.iterator();
            while (it.hasNext()) {
                Object listener = it.next().get();
                if (listener == null || listener == owner) {
                    it.remove();
                }
            }
        }
    }

    /** Callers hold the mListeners lock. */
    protected void updateLocked() {
        Iterator<WeakReference<T>> it = mListeners.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
