/*
 * Receives byte progress: bytes so far and the total length.
 */
package com.privira.net.callback;

public interface IProgressListener {
	void onProgressUpdate(int curPos, int contentLength);
}
