package com.sysatro.cache2;

import com.sysatro.cache2.config.DaoConfig;

/** Base of the generated DAOs that use the attachEntity / getKey / hasKey / bindValues hook names. */
public abstract class AbstractDao<T, K> extends BaseDao<T, K> {
    public AbstractDao(DaoConfig config, DaoRegistry session) {
        super(config, session);
    }

    /**
     * Without a session, getSession returns null.
     */
    public AbstractDao(DaoConfig config) {
        super(config);
    }
}
