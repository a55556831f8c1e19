/*
 * Follow-state flags held as strings: "1" means followed and "0" means not followed.
 */
package zentetro.norvitix.calmeto.main.account.bean;

public final class BindRespKt {
    public static final String FOLLOWED = "1";
    public static final String UNFOLLOW = "0";
}
