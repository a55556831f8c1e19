/*
 * A Runnable base class that carries one public, untyped payload, null until set.
 */
package zentetro.norvitix.calmeto.main.language;

public abstract class AbstractTask implements Runnable {
    public Object payload = null;
}
