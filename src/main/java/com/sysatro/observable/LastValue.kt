package com.sysatro.observable

/**
 * The last value an Observable dispatched or an observer received; two are equal when their
 * data are, which is how repeats are recognised.
 */
data class LastValue<T>(val data: T)
