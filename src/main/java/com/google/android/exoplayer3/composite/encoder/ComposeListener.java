package com.google.android.exoplayer3.composite.encoder;

/**
 * Told how a compose run goes: its progress in percent, the written file, a cancel or an error.
 */
public interface ComposeListener {
    void onError(ComposeException exception);

    /**
     * Percent of the run done so far.
     */
    void onProgress(int progress);

    void onComplete(String path);

    void onCancel();
}
