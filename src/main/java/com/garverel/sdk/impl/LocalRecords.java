package com.garverel.sdk.impl;

/**
 * The fields of a ZIP End of Central Directory record, as ApkZipReader reads them. endTime holds
 * the central directory offset and payload the EOCD comment (null when empty).
 */
public final class LocalRecords {
	public long offset;
	public int count;
	public int flags;
	public int kind;
	public int level;
	public long startTime;
	public long endTime;
	public byte[] payload;

	public LocalRecords() {
	}
}
