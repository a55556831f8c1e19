package com.download.corevpn.listener;

import com.download.corevpn.model.QueueElement;

public interface NextServerListener {

	/**
	 * Called with the queue element that should be used as the next server.
	 */
	public void setNextServer(QueueElement server);
	
}
