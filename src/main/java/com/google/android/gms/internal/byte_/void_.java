package com.google.android.gms.internal.byte_;

final class void_<E> extends long_<E> {
    private final catch_<E> dNe;

    /**
     * The size is captured at construction, so the source list is expected not to change while
     * this iterator is in use.
     */
    void_(catch_<E> immutableListSource, int i) {
        super(immutableListSource.size(), i);
        this.dNe = immutableListSource;
    }

    @Override
    protected final E oH(int i) {
        return this.dNe.get(i);
    }
}
