/*
 * Holds only a log tag constant for the relation view model.
 */
package zentetro.norvitix.calmeto.main.account.viewmodel;

public final class RelationViewModelKt {
    private static final String TAG = "RelationViewModel";
}
