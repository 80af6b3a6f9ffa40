/*
 * Upload outcome; FlexibleUploadActivity finishes on success and ignores failure.
 */
package com.tortemex.campus.chb;

public interface IUploadCallBack {
	public void success();
	public void failed();
}
