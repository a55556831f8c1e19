/*
 * Queries and sets a permission flag keyed by an int world.
 */
package com.sysatro.async;

public interface Gate {

    boolean isAllowed(int world);

    void setAllowed(int world);
}
