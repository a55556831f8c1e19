// Stand-in for the data-binding runtime (androidx.databinding): notified when a two-way bound view changes.
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
