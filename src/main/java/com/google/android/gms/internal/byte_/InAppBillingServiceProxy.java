package com.google.android.gms.internal.byte_;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the billing interface. Each method writes its arguments in a fixed order, sends
 * them under a fixed transaction code and decodes the reply.
 */
public final class InAppBillingServiceProxy extends BaseProxy implements IInAppBillingService {
    /**
     * Reached through InAppBillingServiceStub.asInterface when queryLocalInterface does not yield
     * an IInAppBillingService.
     */
    InAppBillingServiceProxy(IBinder iBinder) {
        super(iBinder, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public final Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        // Every request parcel starts with the interface token written by
        // obtainAndWriteInterfaceToken, which the receiving side checks before reading arguments.
        Parcel obtainRequestParcel = obtainAndWriteInterfaceToken();
        // apiVersion is never written; the first int sent is fixed at 3 for this call.
        obtainRequestParcel.writeInt(3);
        obtainRequestParcel.writeString(packageName);
        obtainRequestParcel.writeString(type);
        Codecs.writeParcelable(obtainRequestParcel, skusBundle);
        // Transaction code 2; the codes and argument order must match the remote side exactly or
        // the arguments are misread.
        Parcel reply = transactAndReadException(2, obtainRequestParcel);
        // Reached only when the remote wrote no exception, so the reply holds the result Bundle.
        Bundle result = Codecs.createParcelable(reply, Bundle.CREATOR);
        // transactAndReadException already recycled the request parcel; only the reply parcel is
        // recycled here, after the Bundle has been read from it.
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle getSkuDetailsExtraParams(int apiVersion, String packageName, String type, Bundle skusBundle, Bundle extraParams) throws RemoteException {
        Parcel obtainRequestParcel = obtainAndWriteInterfaceToken();
        // Here the leading int is fixed at 10 and the two bundles are written in argument order
        // under code 901.
        obtainRequestParcel.writeInt(10);
        obtainRequestParcel.writeString(packageName);
        obtainRequestParcel.writeString(type);
        Codecs.writeParcelable(obtainRequestParcel, skusBundle);
        Codecs.writeParcelable(obtainRequestParcel, extraParams);
        Parcel reply = transactAndReadException(901, obtainRequestParcel);
        Bundle result = Codecs.createParcelable(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        Parcel obtainRequestParcel = obtainAndWriteInterfaceToken();
        // Three strings, no bundle, code 4; the incoming apiVersion is again not sent.
        obtainRequestParcel.writeInt(3);
        obtainRequestParcel.writeString(packageName);
        obtainRequestParcel.writeString(type);
        // A null continuationToken is written as a null string, which Parcel accepts.
        obtainRequestParcel.writeString(continuationToken);
        Parcel reply = transactAndReadException(4, obtainRequestParcel);
        Bundle result = Codecs.createParcelable(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle getPurchasesExtraParams(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException {
        Parcel obtainRequestParcel = obtainAndWriteInterfaceToken();
        // Leading int fixed at 9, followed by three strings and a bundle under code 11.
        obtainRequestParcel.writeInt(9);
        obtainRequestParcel.writeString(packageName);
        obtainRequestParcel.writeString(type);
        obtainRequestParcel.writeString(continuationToken);
        Codecs.writeParcelable(obtainRequestParcel, extraParams);
        Parcel reply = transactAndReadException(11, obtainRequestParcel);
        Bundle result = Codecs.createParcelable(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        Parcel obtainRequestParcel = obtainAndWriteInterfaceToken();
        // Leading int fixed at 3. The sku precedes the type here, while getSkuDetails writes the
        // type directly after packageName.
        obtainRequestParcel.writeInt(3);
        obtainRequestParcel.writeString(packageName);
        obtainRequestParcel.writeString(sku);
        obtainRequestParcel.writeString(type);
        // the last string argument is always sent as null
        obtainRequestParcel.writeString(null);
        // Transaction code 3; reply handling matches getSkuDetails.
        Parcel reply = transactAndReadException(3, obtainRequestParcel);
        Bundle result = Codecs.createParcelable(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException {
        Parcel obtainRequestParcel = obtainAndWriteInterfaceToken();
        // Unlike the methods above, this one and isBillingSupported forward apiVersion. developerPayload is replaced
        // by null here as well.
        obtainRequestParcel.writeInt(apiVersion);
        obtainRequestParcel.writeString(packageName);
        obtainRequestParcel.writeString(sku);
        obtainRequestParcel.writeString(type);
        obtainRequestParcel.writeString(null);
        // The extras bundle follows the null string, and the request goes out under code 8.
        Codecs.writeParcelable(obtainRequestParcel, extraParams);
        Parcel reply = transactAndReadException(8, obtainRequestParcel);
        Bundle result = Codecs.createParcelable(reply, Bundle.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        Parcel obtainRequestParcel = obtainAndWriteInterfaceToken();
        obtainRequestParcel.writeInt(apiVersion);
        obtainRequestParcel.writeString(packageName);
        obtainRequestParcel.writeString(type);
        Parcel reply = transactAndReadException(1, obtainRequestParcel);
        // The reply carries a plain int rather than a Bundle; readException in
        // transactAndReadException already consumed any error header.
        int result = reply.readInt();
        // Recycled only after the int is read, because a recycled parcel no longer holds its data.
        reply.recycle();
        return result;
    }
}
