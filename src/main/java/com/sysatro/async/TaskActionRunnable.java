/*
 * Adapts a Kotlin no-argument function to Runnable so that builders can take a lambda as task
 * work.
 */
package com.sysatro.async;

import kotlin.jvm.functions.Function0;

final class TaskActionRunnable implements Runnable {
    final Function0 action;

    @Override
    public final void run() {
        this.action.invoke();
    }

    TaskActionRunnable(Function0 action) {
        this.action = action;
    }
}
