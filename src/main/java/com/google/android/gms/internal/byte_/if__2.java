package com.google.android.gms.internal.byte_;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class if__2 extends new_ implements int_ {
    if__2(IBinder iBinder) {
        super(iBinder, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public final Bundle do__7(int i, String str, String str2, Bundle bundle) throws RemoteException {
        // Every request parcel starts with the interface token written by aGl, which the receiving
        // side checks before reading arguments.
        Parcel obtainRequestParcel = aGl();
        // The parameter i is never written; the first int sent is fixed at 3 for this call.
        obtainRequestParcel.writeInt(3);
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        byte_.int__3(obtainRequestParcel, bundle);
        // Transaction code 2; the codes and argument order must match the remote side exactly or
        // the arguments are misread.
        Parcel transact = goto__3(2, obtainRequestParcel);
        Bundle bundle2 = byte_.if__5(transact, Bundle.CREATOR);
        // goto__3 already recycled the request parcel; only the reply parcel is recycled here,
        // after the Bundle has been read from it.
        transact.recycle();
        return bundle2;
    }

    @Override
    public final Bundle do__8(int i, String str, String str2, Bundle bundle, Bundle bundle2) throws RemoteException {
        Parcel obtainRequestParcel = aGl();
        // Here the leading int is fixed at 10 and the two bundles are written in argument order
        // under code 901.
        obtainRequestParcel.writeInt(10);
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        byte_.int__3(obtainRequestParcel, bundle);
        byte_.int__3(obtainRequestParcel, bundle2);
        Parcel transact = goto__3(901, obtainRequestParcel);
        Bundle bundle3 = byte_.if__5(transact, Bundle.CREATOR);
        transact.recycle();
        return bundle3;
    }

    @Override
    public final Bundle do__9(int i, String str, String str2, String str3) throws RemoteException {
        Parcel obtainRequestParcel = aGl();
        // Three strings, no bundle, code 4; the incoming i is again not sent.
        obtainRequestParcel.writeInt(3);
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        obtainRequestParcel.writeString(str3);
        Parcel transact = goto__3(4, obtainRequestParcel);
        Bundle bundle = byte_.if__5(transact, Bundle.CREATOR);
        transact.recycle();
        return bundle;
    }

    @Override
    public final Bundle do__10(int i, String str, String str2, String str3, Bundle bundle) throws RemoteException {
        Parcel obtainRequestParcel = aGl();
        // Leading int fixed at 9, followed by three strings and a bundle under code 11.
        obtainRequestParcel.writeInt(9);
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        obtainRequestParcel.writeString(str3);
        byte_.int__3(obtainRequestParcel, bundle);
        Parcel transact = goto__3(11, obtainRequestParcel);
        Bundle bundle2 = byte_.if__5(transact, Bundle.CREATOR);
        transact.recycle();
        return bundle2;
    }

    @Override
    public final Bundle do__11(int i, String str, String str2, String str3, String str4) throws RemoteException {
        Parcel obtainRequestParcel = aGl();
        obtainRequestParcel.writeInt(3);
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        obtainRequestParcel.writeString(str3);
        // the last string argument is always sent as null
        obtainRequestParcel.writeString(null);
        Parcel transact = goto__3(3, obtainRequestParcel);
        Bundle bundle = byte_.if__5(transact, Bundle.CREATOR);
        transact.recycle();
        return bundle;
    }

    @Override
    public final Bundle do__6(int i, String str, String str2, String str3, String str4, Bundle bundle) throws RemoteException {
        Parcel obtainRequestParcel = aGl();
        // Unlike the methods above, this one and int__3 forward the caller's i. str4 is replaced
        // by null here as well.
        obtainRequestParcel.writeInt(i);
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        obtainRequestParcel.writeString(str3);
        obtainRequestParcel.writeString(null);
        byte_.int__3(obtainRequestParcel, bundle);
        Parcel transact = goto__3(8, obtainRequestParcel);
        Bundle bundle2 = byte_.if__5(transact, Bundle.CREATOR);
        transact.recycle();
        return bundle2;
    }

    @Override
    public final int int__3(int i, String str, String str2) throws RemoteException {
        Parcel obtainRequestParcel = aGl();
        obtainRequestParcel.writeInt(i);
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        Parcel transact = goto__3(1, obtainRequestParcel);
        // The reply carries a plain int rather than a Bundle; readException in goto__3 already
        // consumed any error header.
        int readInt = transact.readInt();
        transact.recycle();
        return readInt;
    }
}
