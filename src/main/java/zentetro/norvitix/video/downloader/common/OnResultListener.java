/*
 * Callback that receives either a typed result or an error id with an accompanying value.
 */
package zentetro.norvitix.video.downloader.common;

public interface OnResultListener<T> {
	
	void onComplete(T result);
	void onFailure(int errorId, T place);

}
