/*
 * Gives a task its queue priority; lower values run sooner.
 */
package zentetro.norvitix.util.executor;

/**
 * 优先级化
 */
public interface Prioritized {

  int getPriority();
}
