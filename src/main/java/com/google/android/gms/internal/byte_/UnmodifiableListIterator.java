/*
 * ListIterator base for read-only iteration: add and set are final and always throw
 * UnsupportedOperationException, leaving subclasses to supply the navigation methods.
 */
package com.google.android.gms.internal.byte_;

import java.util.ListIterator;

public abstract class UnmodifiableListIterator<E> extends UnmodifiableIterator<E> implements ListIterator<E> {
    @Override
    @Deprecated
    public final void add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(E e) {
        throw new UnsupportedOperationException();
    }

    protected UnmodifiableListIterator() {
    }
}
