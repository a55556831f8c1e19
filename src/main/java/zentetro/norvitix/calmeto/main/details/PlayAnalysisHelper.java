/*
 * Relays the three DetailsContent callbacks to a target, or stores the latest result when no
 * target is set yet. Error callbacks reach the target through a posted handler message, while
 * prepare-play is called directly on the caller's thread. changeData either replays one stored
 * result to the new receiver or makes it the target. The stored flags are never reset, so each
 * later changeData call replays the same result. clear() drops queued deliveries and the target.
 */
package zentetro.norvitix.calmeto.main.details;

import com.common.unit.AppLogger;
import com.common.unit.SafeHandler;
import com.google.android.exoplayer2.ExoPlaybackException;

public class PlayAnalysisHelper implements DetailsContent {
    private Exception captchaException;
    private DetailsItem pendingRequest;
    private boolean pendingFlag;


    private DetailsContent target;
    private SafeHandler handler = new SafeHandler();
    /**
     * These flags are set only while target is null and are only read by changeData.
     */
    private boolean hasPlayerError = false;
    private boolean hasCaptchaError = false;
    private boolean hasPrepared = false;
    private ExoPlaybackException errorPlayer;
    private int errorWhat;
    private String errorMessage;

    public PlayAnalysisHelper() {
    }

    /**
     * Starts already prepared, so the first changeData call hands this item over instead of
     * setting a target.
     */
    public PlayAnalysisHelper(DetailsItem dItem, boolean success) {
        pendingRequest = dItem;
        pendingFlag = success;
        hasPrepared = true;
    }

    @Override
    public void onCaptchaError(final Exception e) {
        AppLogger.e("200713p-PlayAnalysisHelperToChangeData-dealReCaptcha-PlayAnalysisHelper_taget->" + target);
        if (target != null) {
            // The error is captured in the runnable and delivered later on the handler's thread,
            // not during this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onCaptchaError(e);
                }
            });
        } else {
            hasCaptchaError = true;
            captchaException = e;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException result, int what, String message) {
        AppLogger.e("200713p-PlayAnalysisHelperToChangeData-onPlayerError-PlayAnalysisHelper_taget->" + target);
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onPlayerError(result, what, message);
                }
            });
        } else {
            hasPlayerError = true;
            errorPlayer = result;
            errorWhat = what;
            errorMessage = message;
        }
    }

    @Override
    public void onPreparePlay(DetailsItem dItem, boolean success) {
        AppLogger.e("200713p-PlayAnalysisHelperToChangeData-preparePlay-PlayAnalysisHelper_taget->" + target);
        if (target != null) {
            // Unlike the error callbacks, this runs synchronously on whichever thread called
            // onPreparePlay.
            target.onPreparePlay(dItem, success);
        } else {
            hasPrepared = true;
            pendingRequest = dItem;
            pendingFlag = success;
        }
    }

    // Replays a stored result to the new target, or keeps it as target when nothing is pending
    public void changeData(DetailsContent t) {
        // Checks run in a fixed order: captcha error, then player error, then prepared result. If
        // both errors were stored, only the captcha error is replayed. In the three replay
        // branches target stays null, so later callbacks are still stored rather than forwarded to
        // t.
        if (hasCaptchaError) {
            AppLogger.e("200713p-PlayAnalysisHelperToChangeData-changeData-dealReCaptcha_back->");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    t.onCaptchaError(captchaException);
                }
            });
        } else if (hasPlayerError) {
            AppLogger.e("200713p-PlayAnalysisHelperToChangeData-changeData-onPlayerError_back->");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    t.onPlayerError(errorPlayer, errorWhat, errorMessage);
                }
            });
        } else if (hasPrepared) {
            AppLogger.e("200713p-PlayAnalysisHelperToChangeData-changeData-preparePlay_back->");
            AppLogger.e("200901t-PlayAnalysisHelperToChangeData-changeData-preparePlay_back->");
            handler.setAbandon(true);
            t.onPreparePlay(pendingRequest, pendingFlag);
        } else {
            AppLogger.e("200713p-PlayAnalysisHelperToChangeData-changeData-set->");
            target = t;
        }
    }

    public void clear() {
        if (handler != null) {
            handler.setAbandon(true);
            // Removes every queued runnable, so error deliveries posted but not yet run are
            // dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        target = null;
    }
}
