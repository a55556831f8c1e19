/*
 * Typed response wrapper that passes the code, message and `RelationData` payload straight to
 * `BaseResp`.
 */
package zentetro.norvitix.calmeto.main.account.bean;

public final class RelationResp extends BaseResp<RelationData> {
    public RelationResp(int code, String msg, RelationData data) {
        super(code, msg, data);
    }
}
