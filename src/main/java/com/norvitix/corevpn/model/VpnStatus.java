/*
 * Defines connection state codes and charon error-message keys, and relays traffic byte counts to
 * registered listeners. Every listener method is synchronized on the class, and the last counts
 * are kept so a listener added later starts from current values.
 */
package com.norvitix.corevpn.model;

import java.util.Vector;

public class VpnStatus
{
	public static final int DISCONNECTED = 0;
	public static final int STARTING = 2;
	public static final int STARTED = 3;
	public static final int CONNECTING = 4;
	public static final int AUTHENTICATING = 5;
	public static final int AUTHENTICATED = 6;
	public static final int SETTING = 7;
	public static final int CONNECTED = 8;
	public static final int RECONNECTING = 9;
	public static final int WAIT = 10;
	public static final int ERROR_CHARON = 11;

	public static final int SSR_TEST_OK = 12;
	public static final int SSR_TEST_ERROR = 13;

	public static interface ByteCountListener{
		void updateByteCount(long in, long out, long diffIn, long diffOut);
	}


	public static final String CHARON_ERROR_MSG_CERTIFICATE_UNAVAILABLE_ERROR = "certificate_unavailable";
	public static final String CHARON_ERROR_MSG_PEER_AUTH_ERROR= "peer_auth_error";
	public static final String CHARON_ERROR_MSG_AUTH_ERROR= "auth_error";
	public static final String CHARON_ERROR_MSG_GENERIC_ERROR= "generic_error";
	public static final String CHARON_ERROR_MSG_UNREACHABLE_ERROR= "unreachable_error";
	public static final String CHARON_ERROR_MSG_LOOKUP_ERROR= "lookup_error";


	/**
	 * Holds the last total in, total out, and the two deltas, in that order.
	 */
	private static long[] sLastByteCount = new long[]{0,0,0,0};
	private static Vector<ByteCountListener> byteCountListener = new Vector<ByteCountListener>();

	public static synchronized void addByteCountListener(ByteCountListener bcl)
	{
		// A listener already registered is neither called again nor added twice.
		if (!byteCountListener.contains(bcl))
		{
			// Wir uebergeben immer den aktuellsten Wert ;)
			bcl.updateByteCount(sLastByteCount[0], sLastByteCount[1], sLastByteCount[2], sLastByteCount[3]);
			byteCountListener.add(bcl);
		}
	}
	public static synchronized void removeByteCountListener(ByteCountListener bcl)
	{
		byteCountListener.remove(bcl);
	}


	/**
	 * Deltas are clamped at 0, so a counter that restarts below the previous total reports 0: last
	 * in 1000 and new in 1500 gives 500, new in 200 gives 0. Listeners run on the caller's thread
	 * while the class lock is held.
	 */
	public static synchronized void updateByteCount(long in, long out)
	{

		long diffin = Math.max(0,in - sLastByteCount[0]);
		long diffout = Math.max(0,out - sLastByteCount[1]);

		sLastByteCount[2] = diffin;
		sLastByteCount[3] = diffout;
		
		sLastByteCount = new long[]{in,out,diffin,diffout};

		for(ByteCountListener bcl: byteCountListener)
		{
			bcl.updateByteCount(in, out, diffin, diffout);
		}
		
	}

}
