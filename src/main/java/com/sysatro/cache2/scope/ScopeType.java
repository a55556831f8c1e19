package com.sysatro.cache2.scope;

/** Whether a DAO hands out one object per row key for the session's lifetime (Session) or a fresh one per read (None). */
public enum ScopeType {
    /**
     * The constants are written in this case, and valueOf lookups need exactly these names.
     */
    None,
    Session
}
