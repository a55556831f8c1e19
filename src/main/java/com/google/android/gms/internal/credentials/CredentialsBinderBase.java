/*
 * Base for a Binder service object. The constructor registers the object under the given
 * descriptor so queryLocalInterface finds it within the process, and onTransact checks each call
 * before passing it to dispatchTransaction, which subclasses override.
 */
package com.google.android.gms.internal.credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class CredentialsBinderBase extends Binder implements IInterface {
    protected boolean dispatchTransaction(int arg1, Parcel arg2, Parcel arg3, int arg4) throws RemoteException {
        throw null;
    }

    public final boolean onTransact(int arg3, Parcel arg4, Parcel arg5, int arg6) throws RemoteException {
        // Codes above the user transaction range go to Binder's own handling first; if Binder does
        // not handle them, they still reach dispatchTransaction.
        if (arg3 > 16777215) {
            if(super.onTransact(arg3, arg4, arg5, arg6)) {
                return true;
            }
        }
        else {
            // Calls in the user range must carry this object's descriptor; enforceInterface throws
            // SecurityException when it does not match.
            arg4.enforceInterface(this.getInterfaceDescriptor());
        }

        return this.dispatchTransaction(arg3, arg4, arg5, arg6);
    }

    protected CredentialsBinderBase(final String name) {
        this.attachInterface(this, name);
    }

    public final IBinder asBinder() {
        return this;
    }
}
