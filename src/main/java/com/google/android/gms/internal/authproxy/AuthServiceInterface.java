/*
 * Empty IInterface subtype naming the auth service type; AuthServiceProxy implements it.
 */
package com.google.android.gms.internal.authproxy;

import android.os.IInterface;

public interface AuthServiceInterface extends IInterface {
}
