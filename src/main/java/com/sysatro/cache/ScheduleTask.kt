/*
 * When run, schedules the registry task under its taskKey with the stored decode parameters.
 */
package com.sysatro.cache

class ScheduleTask constructor(private val callback: CacheRegistry.DecodeParams) : CacheRegistry.CacheTask() {
    override fun run() {
        CacheRegistry.instance.scheduleTask(taskKey, callback)
    }

}
