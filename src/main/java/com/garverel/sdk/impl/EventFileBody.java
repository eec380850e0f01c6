/*
 * Request body backed by the event file. Its length is fixed once, in the constructor, to a prefix
 * made only of whole lines, and openStream serves just that prefix.
 */
package com.garverel.sdk.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class EventFileBody implements BodySource {
	public final File file;
	public long length;

	public EventFileBody(File file) {
		this.file = file;

		try {
			long len = 0;
			int lines = 0;
			FileInputStream stream = new FileInputStream(file);

			try {
				long pos = 0;
				// 只计入完整的行：最多到第 51 个换行，且不超过 5MB
				long lineEnd = 0;
				while (true) {
					int ch = stream.read();
					if (ch == -1) {
						// Only bytes up to the last newline count. Example: the content "a\nb\nc"
						// gives length 4, leaving the partial last line for a later upload.
						len = lineEnd;
						break;
					}

					pos += 1;
					if (pos > 5242880) {
						len = lineEnd;
						break;
					}

					if (ch == '\n') {
						++lines;
						lineEnd = pos;
						if (lines > 50) {
							len = lineEnd;
							break;
						}
					}
				}
			} catch (Throwable throwable) {
				try {
					stream.close();
				} catch (Throwable throwable1) {
					throwable.addSuppressed(throwable1);
				}

				throw throwable;
			}

			stream.close();
			this.length = len;
		} catch (Exception exception) {
			// Any failure, such as a missing file, gives length 0, which flushIfDue treats as
			// nothing to send.
			this.length = 0;
		}
	}

	@Override
	public final InputStream openStream() throws FileNotFoundException {
		FileInputStream openStream = new FileInputStream(file);
		// Each call opens a fresh stream capped at the length measured at construction, so bytes
		// appended later are not sent.
		return new LimitedInputStream(openStream, this.length);
	}

	@Override
	public final long getLength() {
		return length;
	}
}
