/*
 * Holds weak references to a SafeHandler and a DetailsContent listener for a thread that raises
 * scheduling priority in its constructor. It also stores a tag and exposes public mutable type and
 * active fields for other code to read or set. clear() empties both weak references.
 */
package zentetro.norvitix.calmeto.main.details;

import android.os.Process;

import com.common.unit.AppLogger;
import com.common.unit.SafeHandler;

import java.lang.ref.WeakReference;

public class AnalysisThread extends Thread {
    /**
     * The handler and listener are held weakly, so this thread never keeps them from being
     * collected; clear() empties both references.
     */
    private final WeakReference<SafeHandler> handlerRef;
    private final WeakReference<DetailsContent> listenerRef;

    public String type = null;

    public boolean active = true;

    public AnalysisThread(ThreadGroup group, Runnable target, String name, long stackSize, DetailsContent listener, SafeHandler safeHandler, String tag) {
        super(group, target, name, stackSize);
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        setPriority(Thread.MAX_PRIORITY);
        handlerRef = new WeakReference<>(safeHandler);
        listenerRef = new WeakReference<>(listener);
        this.tag = tag;
        AppLogger.i("200713p-AnalysisThread-init-hVideoDetailsActiv->" + listener + "-hMHandler->" + safeHandler);
    }

    /**
     * The thread name is built from the current time in milliseconds, a stack size of 0 lets the
     * VM choose, and the last argument is stored as the tag.
     */
    public AnalysisThread(DetailsContent listener, SafeHandler safeHandler, String from) {
        this(null, null, "AnalysisThread-" + System.currentTimeMillis(), 0L, listener, safeHandler, from);
    }

    public void clear() {
        AppLogger.i("200713p-AnalysisThread-clear");
        if (handlerRef != null) {
            handlerRef.clear();
        }
        if (listenerRef != null) {
            listenerRef.clear();
        }
    }


    private String tag;

    @Override
    public void run() {

    }
}
