/*
 * Reports download progress: postProgress or deliver wrap a reading into a ProgressResult and pass
 * it to the base class's call, and callback unwraps a single ProgressResult for block.
 */
package com.sysatro.for_.request;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * 进度回调
 */
public class ProgressCallback extends BaseRequest {

	private Function1<ProgressResult, Unit> block;

	/**
	 * The speed argument is stored in the result's bytesRead slot.
	 */
	public final void postProgress(int progress, long speed) {
		deliver(new ProgressResult(progress, speed));
	}

	public final void deliver(ProgressResult result) {
		super.call(result);
	}

	@Override
	public void callback(Object... args) {
		ProgressResult result = null;
		if (args.length == 1) result = args[0] instanceof ProgressResult ? (ProgressResult) args[0] : null;
		// Nothing runs when block is null or the argument is not exactly one ProgressResult.
		if (result != null && block != null) block.invoke(result);
	}

	/**
	 * 进度：百分比及已读取的字节数
	 */
	public static final class ProgressResult {
		private final int percent;
		private final long bytesRead;

		public ProgressResult(int percent, long bytesRead) {
			this.percent = percent;
			this.bytesRead = bytesRead;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof ProgressResult)) return false;

			if (this.percent != ((ProgressResult) other).percent) return false;
			if (this.bytesRead != ((ProgressResult) other).bytesRead) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// With percent 50 and bytesRead 5 this gives 31 * 50 + 5 = 1555; Long.hashCode folds
			// the upper 32 bits into the lower.
			int result = 0;
			result = 31 * result + percent;
			result = 31 * result + ((Long) bytesRead).hashCode();
			return result;
		}

		@Override
		public String toString() {
			return "Result("
					+ "percent=" + percent + ", "
					+ "bytesRead=" + bytesRead + ")";
		}
	}
}
