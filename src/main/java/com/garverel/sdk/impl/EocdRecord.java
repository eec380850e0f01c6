package com.garverel.sdk.impl;

/**
 * The fields of a ZIP End of Central Directory record, as ApkZipReader reads them. comment is null
 * when empty.
 */
public final class EocdRecord {
	public long offset;
	public int diskNumber;
	public int centralDirDisk;
	public int diskEntries;
	public int totalEntries;
	public long centralDirSize;
	public long centralDirOffset;
	public byte[] comment;

	public EocdRecord() {
	}
}
