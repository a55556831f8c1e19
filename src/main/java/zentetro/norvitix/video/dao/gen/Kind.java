/*
 * Fixed set of three singleton kinds, each carrying an int id: None 0, Primary 1, Secondary 2.
 * KindLookup, reached through FACTORY, turns a stored id back into the matching singleton, and
 * getId goes the other way. Each subclass is final with a private constructor, so its static field
 * holds its only instance.
 */
package zentetro.norvitix.video.dao.gen;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Kind {
    public static final KindLookup FACTORY = new KindLookup(null);
    private final int id;

    public static final class KindLookup {
        private KindLookup() {
        }

        public KindLookup(DefaultConstructorMarker constructorMarker) {
            this();
        }

        // Ids that match neither PRIMARY nor SECONDARY map to NONE.
        public final Kind fromId(int id) {
            // The tests run PRIMARY first, then SECONDARY. fromId(2) fails the first test and
            // returns SECONDARY, and fromId(0) reaches NONE through the fallback.
            return id == Primary.PRIMARY.getId() ? Primary.PRIMARY : id == Secondary.SECONDARY.getId() ? Secondary.SECONDARY : None.NONE;
        }
    }

    public static final class None extends Kind {
        public static final None NONE = new None();

        private None() {
            super(0, null);
        }
    }

    public static final class Primary extends Kind {
        public static final Primary PRIMARY = new Primary();

        private Primary() {
            super(1, null);
        }
    }

    public static final class Secondary extends Kind {
        public static final Secondary SECONDARY = new Secondary();

        private Secondary() {
            super(2, null);
        }
    }

    /**
     * Ignores the marker argument and passes the id on unchanged.
     */
    public Kind(int id, DefaultConstructorMarker constructorMarker) {
        this(id);
    }

    private Kind(int id) {
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }
}
