/*
 * Holds the shared state and player control for a job that renders a time range of a compose
 * source through a player into an output file. setup must run first: it stores the source, player,
 * range and handler, creates an EncodeConfig, pauses and mutes the player and puts the source into
 * compose mode. startWithOutput records the path and hands off to the subclass's startEncoding.
 * Subclasses later call postApplyState so that, on the handler's thread, the player seeks, plays
 * or pauses and is sent the edit data.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer3.ComposeEventSink;
import com.google.android.exoplayer3.ComposePlayer;
import com.google.android.exoplayer3.composite.ComposeMode;
import com.google.android.exoplayer3.composite.encoder.ComposeListener;
import com.google.android.exoplayer3.composite.encoder.EglCallback;
import com.google.android.exoplayer3.composite.encoder.EncodeConfig;
import com.google.android.exoplayer3.composite.encoder.FlaggedPayload;
import com.google.android.exoplayer3.composite.encoder.ComposeSource;

public abstract class ComposeRender implements EglCallback {

    protected Context mContext = null;
    protected EncodeConfig config = null;

    //compose source.
    protected ComposeSource source = null;

    //video player
    protected ComposePlayer player = null;

    //encoder callback
    protected ComposeListener listener = null;
    /**
     * Set only by startWithOutput, just before startEncoding, which reads it while preparing the
     * encoder.
     */
    protected String outputPath;
    /**
     * Range bounds; subclasses treat endTime - startTime as a length in milliseconds, and
     * applyState seeks the player to startTime.
     */
    protected long startTime;
    protected long endTime;

    protected Handler handler;

    //is render started?
    protected boolean started = false;

    //is task cancel?
    protected boolean mCancel = false;

    //video frame first time.
    protected volatile long firstFrameTime = -1;

    /**
     * Must run before startWithOutput. A new EncodeConfig with both audio and video options on
     * replaces any earlier one, and subclasses may change those options later. The player is
     * paused and its audio renderer muted so nothing plays while the export drives it. The source
     * is switched to compose mode only when a player is given.
     */
    public void setup(ComposeSource source,
                      ComposePlayer player,
                      long startTime,
                      long endTime,
                      Handler handler,
                      Context mContext){
        this.source = source;
        this.player = player;
        this.startTime = startTime;
        this.endTime = endTime;
        this.handler = handler;
        this.mContext = mContext;

        config = new EncodeConfig();
        if (config != null){
            config.setOptions(true,true);
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getAudioRenderer().setVolume(0);
            if (source != null){
                source.setMode(ComposeMode.COMPOSE);
            }
        }
    }

    public void setListener(ComposeListener listener){
        this.listener = listener;
    }

    /**
     * start render with output file.
     */
    public void startWithOutput(String output){
        this.outputPath = output;
        startEncoding();
    }

    /**
     * render is started?
     */
    public boolean isStarted(){
        return started;
    }

    /**
     * Runs applyState on the handler's thread, with the arguments reordered to applyState's (seek,
     * audio) order; with no handler the change is dropped.
     */
    protected void postApplyState(boolean isAudioSet,boolean isSeek){
        if (handler != null){
            handler.post(() -> applyState(isSeek, isAudioSet));
        }
    }

    /**
     * Seeks to startTime when asked, enables or disables audio through the subclass, and starts or
     * pauses playback with the same flag. It then dispatches a FlaggedPayload carrying that flag
     * and the source's edit data to the player as an event. Without a player nothing happens.
     */
    private void applyState(boolean isSeek,boolean audioEnabled){
        if (player != null){
            //seek back to start time.
            if (isSeek) {
                player.seekTo(startTime);
            }
            //enable or disable audio sample output.
            setAudioEnabled(audioEnabled);
            player.setPlayWhenReady(audioEnabled);

            ComposeEventSink eventSink = (ComposeEventSink)player;
            if (eventSink != null){
                //start edit event.
                FlaggedPayload flaggedPayload = new FlaggedPayload(audioEnabled,
                        source.getEditData());
                eventSink.dispatchEvent(flaggedPayload);
            }
        }
    }

    protected abstract void startEncoding();

    protected abstract void stopEncoding();

    protected abstract void setAudioEnabled(boolean enabled);

    abstract public void release();
}
