/*
 * Extracts an embedded payload from a ZIP or APK file. readSigningBlock opens the file and trims
 * the result, while findSigningBlock does the work on a FileChannel using only positional reads,
 * so the channel position is never relied on. findSigningBlock scans backwards for the
 * end-of-central-directory record, uses its central-directory offset to look for a signing block
 * footer just before it, and walks that block's ID-value pairs. The EOCD comment is the fallback
 * when the signing block is absent, malformed or too large. The three static byte helpers decode
 * little-endian fields from byte arrays.
 */
package com.garverel.sdk.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public abstract class ApkZipReader {
    /**
     * 读取 ZIP 文件中附带的数据：
     * 1. 从文件末尾向前查找 End of Central Directory (EOCD) 记录 (0x06054b50)
     * 2. 根据 EOCD 中的 Central Directory 偏移，检查其前面是否有 "APK Sig Block 42" 签名块
     * 3. 有签名块时返回其中指定 ID 的数据块，否则返回 EOCD 的注释数据
     * 结果末尾的 0 字节会被去掉。
     * @param file ZIP 文件
     * @return 数据的字节数组，未找到或为空时返回 null
     */
    public static byte[] readSigningBlock(File file) {
        // The try-with-resources closes both the channel and the stream. Any exception, including
        // a missing file, yields null.
        try (FileInputStream fis = new FileInputStream(file);
             FileChannel fileChannel = fis.getChannel()){
            byte[] bytes = findSigningBlock(fileChannel);
            if (bytes == null) return null;
            // Trim trailing zeros
            int i = bytes.length - 1;
            while (i >= 0 && bytes[i] == 0) i--;
            // Example: {1, 2, 0, 0} leaves i at 1 and becomes {1, 2}. An all-zero result shrinks
            // to length 0 and is returned as null.
            if (i != bytes.length - 1) {
                byte[] trimmed = new byte[i + 1];
                System.arraycopy(bytes, 0, trimmed, 0, i + 1);
                bytes = trimmed;
            }
            return bytes.length == 0 ? null : bytes;
        } catch (Exception e) {
            return null;
        }

    }

    public static byte[] findSigningBlock(FileChannel channel) throws IOException {
        EocdRecord eocd = null;
        byte[] buffer = new byte[128];

        long filesize = channel.size();
        // 22 bytes is an EOCD record with an empty comment, so a smaller file cannot hold one.
        if (filesize < 22) {
            return null;
        }

        // EOCD 固定 22 字节，注释最长 65535 字节
        long start = Math.max(0, filesize - 65557);
        // 106 is the 128-byte buffer minus the 22-byte record. Consecutive windows overlap by 22
        // bytes, so every possible record start is covered by some window with the whole record
        // inside it.
        long window = 128 - 22;
        // Start is moved back one more window so the last pass still covers the earliest possible
        // EOCD start. It is clamped to filesize - 128 for small files. Example: filesize 100 gives
        // min(0, -28) = -28.
        start = Math.min(Math.max(0, start - window), filesize - 128);

        // The first pass reads the last 128 bytes. Each later pass moves back 106 bytes but never
        // goes below start.
        for (long i = filesize - 128; ; i = Math.max(i - window, start)) {
            int padding = 0;
            // A negative i only happens for files under 128 bytes. The first -i buffer bytes are
            // zeroed and the file lands after them, so buffer index j still maps to file offset i
            // + j. Example: filesize 100 gives i = -28, padding 28, and 100 bytes read into
            // buffer[28..127].
            if (i < 0) {
                padding = (int) (0 - i);
                for (int j = 0; j < padding; j++) {
                    buffer[j] = 0;
                }
            }
            long offset = i < 0 ? 0 : i;
            int reqLength = 128 - padding;
            ByteBuffer buf = ByteBuffer.wrap(buffer, padding, reqLength);

            int r;
            int offs = 0;
            // Repeats positional reads until the window is full, stopping early at end of file.
            while (offs < reqLength) {
                r = channel.read(buf, offset + offs);
                if (r == -1) {
                    break;
                }
                offs += r;
            }

            // Scanning from the highest index tries the record nearest the file end first. j stays
            // at or below 106, so j + 21 remains inside the buffer.
            for (int j = (int) window; j >= 0; j--) {
                if (buffer[j] != (byte) 'P' || buffer[j + 1] != (byte) 'K' || buffer[j + 2] != 5
                        || buffer[j + 3] != 6) {
                    continue;
                }
                int comlen = getUInt16LittleEndian(buffer, j + 20) & 0xFFFF;
                // A candidate is accepted only if its comment ends exactly at the file end, which
                // rejects signature bytes found inside data or the comment. Example: a record at
                // 900 with comlen 78 gives 900 + 22 + 78 = 1000 for a 1000-byte file.
                if (i + j + 22 + comlen == filesize) {
                    eocd = new EocdRecord();
                    eocd.offset = i + j;
                    eocd.diskNumber = getUInt16LittleEndian(buffer, j + 4) & 0xFFFF;
                    eocd.centralDirDisk = getUInt16LittleEndian(buffer, j + 6) & 0xFFFF;
                    eocd.diskEntries = getUInt16LittleEndian(buffer, j + 8) & 0xFFFF;
                    eocd.totalEntries = getUInt16LittleEndian(buffer, j + 10) & 0xFFFF;
                    // Bytes 12-15 and 16-19 of the EOCD, read little-endian.
                    eocd.centralDirSize = (bytesToIntBE(buffer[j + 15], buffer[j + 14], buffer[j + 13], buffer[j + 12])) & 0xFFFFFFFFL;
                    eocd.centralDirOffset = (bytesToIntBE(buffer[j + 19], buffer[j + 18], buffer[j + 17], buffer[j + 16])) & 0xFFFFFFFFL;
                    // The comment is read from the channel because it can extend past the 128-byte
                    // buffer. When comlen is 0, comment stays null.
                    if (comlen > 0) {
                        eocd.comment = new byte[comlen];
                        long off = eocd.offset + 22;
                        ByteBuffer commentBuffer = ByteBuffer.wrap(eocd.comment, 0, comlen);
                        int commentRead = 0;
                        while (commentRead < comlen) {
                            int read = channel.read(commentBuffer, off + commentRead);
                            if (read == -1) {
                                break;
                            }
                            commentRead += read;
                        }
                    }
                    break;
                }
            }

            // Stops once a record is found or once this pass has reached start.
            if (eocd != null || i <= start) {
                break;
            }
        }

        if (eocd == null) {
            // 如果没找到EOCD，直接返回空
            return null;
        } else if (eocd.centralDirOffset < 32) {
            // An offset below 32 leaves no room for the smallest allowed signing block (32 bytes)
            // before the central directory.
            return eocd.comment;
        }

        // Central Directory 之前的 24 字节：64 位签名块大小，后跟 16 字节魔数 "APK Sig Block 42"
        byte[] footerbuffer = new byte[24];
        long footeroffset = eocd.centralDirOffset - 24;
        ByteBuffer footerbuf = ByteBuffer.wrap(footerbuffer, 0, 24);

        int read;
        int footerRead = 0;
        while (footerRead < 24) {
            read = channel.read(footerbuf, footeroffset + footerRead);
            if (read == -1) {
                break;
            }
            footerRead += read;
        }

        // Bytes 0-7 hold the block size, and bytes 8-23 are compared as two 8-byte halves against
        // fixed constants.
        long sigsize = readLongLE(footerbuffer, 0);
        long magicLow = readLongLE(footerbuffer, 8);
        long magicHigh = readLongLE(footerbuffer, 16);

        if (magicLow != 2334950737559900225L || magicHigh != 3617552046287187010L) {
            // 没有签名块则使用EOCD的注释数据
            return eocd.comment;
        }

        // sigsize counts the bytes after the block's leading 8-byte size field, so the whole block
        // is sigsize + 8. Example: sigsize 100 gives a 108-byte block starting at centralDirOffset
        // - 108.
        int signingBlockSize = (int) (sigsize + 8);
        long signingBlockOffset = eocd.centralDirOffset - signingBlockSize;

        if (signingBlockSize < 32 || signingBlockOffset < 0) {
            // 如果读取异常则使用EOCD的注释数据
            return eocd.comment;
        }

        if (signingBlockSize > 20 * 1024 * 1024) {
            // 如果APK Signing Block大于20M则使用EOCD的注释数据
            return eocd.comment;
        }

        // 定位APK Signing Block的偏移位置进行最后的数据读取
        ByteBuffer signingBlockBuffer = ByteBuffer.allocate(signingBlockSize - 24);
        // The buffer holds the block minus its 24-byte footer, that is the leading size plus the
        // pairs. Example: a 108-byte block gives 84 bytes.
        signingBlockBuffer.order(ByteOrder.LITTLE_ENDIAN);

        long position = signingBlockOffset;
        int blockRead = 0;
        while (signingBlockBuffer.hasRemaining()) {
            int r = channel.read(signingBlockBuffer, position);
            if (r == -1) {
                break;
            }
            position += r;
            blockRead += r;
        }

        // If end of file is reached before the buffer fills, the EOCD comment is returned instead.
        if (blockRead == signingBlockBuffer.capacity()) {
            signingBlockBuffer.flip();

            long leadingSize = signingBlockBuffer.getLong();
            if (leadingSize != sigsize) {
                // 如果与起始部分验证值不等，则使用EOCD的注释数据
                return eocd.comment;
            }

            // Read ApkSigningBlock Pair
            while (signingBlockBuffer.remaining() >= 12) {
                // Each pair is an 8-byte length covering the 4-byte id plus the data, then the id,
                // then the data. The loop needs 12 bytes remaining to read a length and an id.
                long pairsize = signingBlockBuffer.getLong();
                int id = signingBlockBuffer.getInt();
                int datasize = (int) (pairsize - 4);

                // A negative length, or one running past the buffer, ends the walk.
                if (datasize < 0 || datasize > signingBlockBuffer.remaining()) {
                    break;
                }

                byte[] data = new byte[datasize];
                signingBlockBuffer.get(data, 0, datasize);

                // 要查找的数据块 ID
                if (id == -1439761525) {
                    return data;
                }
            }
        } else {
            // 如果读取异常则使用EOCD的注释数据
            return eocd.comment;
        }

        // Reached when the pairs are exhausted without a matching id. Here the result is null, not
        // the EOCD comment.
        return null;
    }
    /**
     * The result is a signed short, so values above 32767 come out negative; this is why callers
     * mask with 0xFFFF. Example: bytes 0x34, 0x12 give 0x1234.
     */
    public static short getUInt16LittleEndian(byte[] data, int offset) {
        return (short) (((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF));
    }

    /**
     * The byte at offset is least significant. Each 32-bit half is masked before shifting so that
     * sign extension cannot corrupt the upper bits.
     */
    public static long readLongLE(byte[] data, int offset) {
        int hi = bytesToIntBE(data[offset + 7], data[offset + 6], data[offset + 5], data[offset + 4]);
        int low = bytesToIntBE(data[offset + 3], data[offset + 2], data[offset + 1], data[offset + 0]);
        return (((long) hi) & 0xffffffffL) << 32 | (((long) low) & 0xffffffffL);
    }

    /**
     * The first argument becomes the most significant byte.
     */
    public static int bytesToIntBE(byte b3, byte b2, byte b1, byte b0) {
        return (b3 & 0xFF) << 24 |
                (b2 & 0xFF) << 16 |
                (b1 & 0xFF) << 8 |
                (b0 & 0xFF);
    }
}
