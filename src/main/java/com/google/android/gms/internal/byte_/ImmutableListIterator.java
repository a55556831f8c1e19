/*
 * Walks an ImmutableList by index: the list's size and the start index go to the indexed base
 * iterator, and get reads elements from the list.
 */
package com.google.android.gms.internal.byte_;

final class ImmutableListIterator<E> extends AbstractIndexedListIterator<E> {
    private final ImmutableList<E> list;

    ImmutableListIterator(ImmutableList<E> immutableListSource, int index) {
        super(immutableListSource.size(), index);
        this.list = immutableListSource;
    }

    @Override
    protected final E get(int index) {
        return this.list.get(index);
    }
}
