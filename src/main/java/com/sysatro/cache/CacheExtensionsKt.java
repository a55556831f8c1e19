/*
 * Static helpers that configure a Fetcher.Builder and hand back the same builder, typed as the
 * caller's own subclass, so calls can be chained. Each checks its arguments for null and then
 * writes one setting, either on the builder itself or on its task builder.
 */
package com.sysatro.cache;

import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.async.BusyTask;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CacheExtensionsKt {
	
	@NotNull
	public static final <T extends Fetcher.Builder> T disableCache( @NotNull T receiver ){
		Intrinsics.checkParameterIsNotNull( receiver, "receiver$0" );
		// Sets the mode to ForceCache, whatever mode was set before.
		receiver.setCacheMode( Fetcher.CacheMode.ForceCache.INSTANCE );
		return( receiver );
	}

	@NotNull
	public static final <T extends Fetcher.Builder> T setLifecycle( @NotNull T receiver, @NotNull Lifecycle lifecycle ){
		Intrinsics.checkParameterIsNotNull( receiver, "receiver$0" );
		Intrinsics.checkParameterIsNotNull( lifecycle, "lifecycle" );
		receiver.getTaskBuilder().setStateMachine( lifecycle );
		return( receiver );
	}

	@NotNull
	public static final <T extends Fetcher.Builder> T setTaskType( @NotNull T receiver, @NotNull  BusyTask.ExecPolicy taskType ){
		Intrinsics.checkParameterIsNotNull( receiver, "receiver$0" );
		Intrinsics.checkParameterIsNotNull( taskType, "taskType" );
		receiver.getTaskBuilder().setTaskType( taskType );
		return( receiver );
	}
	
	
}
