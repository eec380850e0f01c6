/*
 * Input stream wrapper that stops returning data after a fixed number of bytes. EventFileBody uses
 * it so that only the measured prefix of the file is read.
 */
package com.garverel.sdk.impl;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class LimitedInputStream extends FilterInputStream {

	public long remaining;

	public LimitedInputStream(FileInputStream in, long remaining) {
		super(in);
		this.remaining = remaining;
	}

	@Override
	public final int read(byte[] bytes) throws IOException {
		return read(bytes, 0, bytes.length);
	}

	@Override
	public final int read(byte[] bytes, int i, int len) throws IOException {
		// Reads at most the smaller of len and remaining. When nothing is left, or len is 0 or
		// less, it returns -1 without touching the underlying stream.
		int wantReadBytes = (int) Math.min((long) len, remaining);
		if (wantReadBytes > 0) {
			int readBytes = super.read(bytes, i, wantReadBytes);
			remaining -= readBytes;
			return readBytes;
		} else {
			return -1;
		}
	}

	@Override
	public final int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		} else {
			int result = super.read();
			// Only a real byte reduces the budget. End of the underlying stream returns -1
			// unchanged.
			if (result != -1) {
				--remaining;
			}
			return result;
		}
	}

}
