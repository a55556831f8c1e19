package com.sysatro.cache2;

/** A DAO operation that cannot be done, such as deleting an entity that has no DAO session. */
public class DaoException extends RuntimeException {
    /**
     * Unchecked, so DAO methods throw it without declaring it.
     */
    public DaoException(String message) {
        super(message);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
