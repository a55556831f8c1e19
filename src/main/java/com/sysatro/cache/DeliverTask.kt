/*
 * When run, asks the registry to run the task stored under its taskKey.
 */
package com.sysatro.cache

class DeliverTask : CacheRegistry.CacheTask() {

    override fun run() {
         CacheRegistry.instance.runTask(taskKey)

    }
}
