/*
 * Pairs a list of RelationBean entries with an npt string kept beside it.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class RelationData(
    val npt: String,
    val list: List<RelationBean>
)
