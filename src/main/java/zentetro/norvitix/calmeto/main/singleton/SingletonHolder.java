/*
 * Lazily creates one shared instance: an unlocked null check is the fast path, and a second check
 * under the class lock stops two racing threads from both constructing it.
 */
package zentetro.norvitix.calmeto.main.singleton;

import com.common.unit.LiveListener;

public class SingletonHolder implements LiveListener {

    private static SingletonHolder instance;

    public static SingletonHolder getInstance() {
        if (instance == null) {
            synchronized (SingletonHolder.class) {
                if (instance == null) {
                    instance = new SingletonHolder();
                }
            }
        }
        return instance;
    }
}
