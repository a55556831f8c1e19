/*
 * Loader callbacks for the sign-in hub activity. They create a loader over the activity and every
 * client from GoogleApiClient.getAllClients(), and when it finishes they hand the activity's
 * stored result code and data back and close the activity.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

final class SignInHubLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final SignInHubActivity activity;

    SignInHubLoaderCallbacks(SignInHubActivity signInHubActivity, SyntheticAccessor accessor) {
        this.activity = signInHubActivity;
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        Void voidR = (Void) obj;
        // The result is set before finish(), because a result set after the activity has finished
        // no longer reaches the caller.
        this.activity.setResult(this.activity.resultCode, this.activity.resultData);
        this.activity.finish();
    }

    @Override
    public final Loader<Void> onCreateLoader(int i, Bundle bundle) {
        return new QueueElement(this.activity, com.google.android.gms.common.api.GoogleApiClient.getAllClients());
    }
}
