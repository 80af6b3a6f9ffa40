/*
 * Turns a file or content Uri into a filesystem path, returning null whenever one cannot be found.
 */
package com.tortemex.campus.chb.untils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class ContentUriUtils {

	/**
	 * 由 file:// 或 content://（媒体库及 4.4 的文档 Uri）得到文件路径，得不到时为 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		String authority = uri.getAuthority();
		String docId = uri.getLastPathSegment();
		// A document id such as "image:42" splits into a type and an id; an id without exactly one
		// colon skips both document branches below.
		String[] split = docId != null ? docId.split(":") : new String[0];
		// Only the primary volume maps to a path; other volumes give null.
		if ("com.android.externalstorage.documents".equals(authority) && split.length == 2) {
			return "primary".equalsIgnoreCase(split[0])
					? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
		}
		// The type picks the media table and the id becomes the _id filter; any type other than
		// video or audio is looked up as an image.
		if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
			Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
					: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return query(context, contentUri, "_id=?", new String[] { split[1] });
		}
		// Any other content Uri is queried directly for its data column.
		return query(context, uri, null, null);
	}

	private static String query(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			// Only the first row is used. Query errors give null, and the cursor is always closed.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
