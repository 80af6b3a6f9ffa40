package com.privira.net.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes the answer body to its path; onSuccess(path) once the file is whole and closed. */
public abstract class FileCallback extends AbstractCallback<String> {
	private String mPath;

	public FileCallback setPath(String path) {
		mPath = path;
		return this;
	}

	@Override
	public String handle(InputStream in, int length, IProgressListener progress) throws Exception {
		File file = new File(mPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		int pos = 0;
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				pos += n;
				// the final (n, n) comes only after close
				if (progress != null && length > 0 && pos < length) {
					progress.onProgressUpdate(pos, length);
				}
			}
		} finally {
			out.close();
		}
		if (length > 0 && pos != length) {
			throw new IOException("incomplete download: " + pos + "/" + length);
		}
		if (progress != null) {
			progress.onProgressUpdate(pos, pos);
		}
		return mPath;
	}
}
