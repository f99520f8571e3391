/*
 * Both public methods open the file read-only and load at most its last 65557 bytes. They then
 * locate the end-of-central-directory record before reading anything else. The file is closed in
 * finally, and any IOException becomes null. readComment takes the bytes after that record.
 * findValue follows the record's central-directory offset back to the signing block and walks its
 * pairs.
 */
package com.weldeno.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the marks a packaging step leaves in an APK file: the ZIP comment and the values of the
 * APK Signing Block, the ID-value block that sits right before the central directory. Both are
 * found through the end-of-central-directory record. Unreadable or missing parts give null.
 */
public final class ApkBlockReader {
    private static final int EOCD_SIG = 0x06054b50;
    /**
     * Fixed part of the record, from the signature to the comment length, without the comment.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";

    private ApkBlockReader() {
    }

    /**
     * The ZIP comment as UTF-8 text, or null when the file has none.
     */
    public static String readComment(File apk) {
        try {
            RandomAccessFile raf = new RandomAccessFile(apk, "r");
            try {
                byte[] tail = readTail(raf);
                int eocd = findEocd(tail);
                // eocd + 22 equal to the tail length means the comment has zero length.
                if (eocd < 0 || eocd + EOCD_MIN_SIZE == tail.length) {
                    return null;
                }
                return new String(tail, eocd + EOCD_MIN_SIZE, tail.length - eocd - EOCD_MIN_SIZE, "UTF-8");
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The value stored under id in the APK Signing Block, or null when there is no block or no
     * such id.
     */
    public static byte[] findValue(File apk, int id) {
        try {
            RandomAccessFile raf = new RandomAccessFile(apk, "r");
            try {
                byte[] tail = readTail(raf);
                int eocd = findEocd(tail);
                if (eocd < 0) {
                    return null;
                }
                // Offset 16 of the record holds where the central directory starts, as an unsigned
                // 32-bit value, hence the mask.
                long cdOffset = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16) & 0xffffffffL;
                // Fewer than 32 bytes before the directory cannot hold the 8-byte leading size
                // plus the 24-byte footer.
                if (cdOffset < 32) {
                    return null;
                }
                // Block layout: size(8) pairs... size(8) magic(16); both sizes count all but the first size field.
                byte[] footer = new byte[24];
                raf.seek(cdOffset - 24);
                raf.readFully(footer);
                if (!BLOCK_MAGIC.equals(new String(footer, 8, 16, "US-ASCII"))) {
                    return null;
                }
                long size = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
                // size + 8 > cdOffset would put the block start before the file start. Example:
                // one pair with a 10-byte value has length 14 and takes 22 bytes. So size is 46,
                // the pairs sit at cdOffset - 46, and the footer sits at cdOffset - 24.
                if (size < 24 || size + 8 > cdOffset) {
                    return null;
                }
                byte[] pairs = new byte[(int) (size - 24)];
                // The pairs start after the first size field, at cdOffset - size.
                raf.seek(cdOffset - size);
                raf.readFully(pairs);

                // Each pair: length(8, counting id and value) id(4) value.
                ByteBuffer buf = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
                // Fewer than 12 bytes left cannot hold another length and id.
                while (buf.remaining() >= 12) {
                    long length = buf.getLong();
                    // length covers id and value, so it must be at least 4 and fit in what
                    // remains; one broken pair ends the whole search with null.
                    if (length < 4 || length > buf.remaining()) {
                        return null;
                    }
                    int pairId = buf.getInt();
                    if (pairId == id) {
                        byte[] value = new byte[(int) length - 4];
                        buf.get(value);
                        return value;
                    }
                    buf.position(buf.position() + (int) length - 4);
                }
                return null;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The last bytes of the file, long enough to hold the EOCD record with the longest comment.
     */
    private static byte[] readTail(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        // A comment is at most 0xffff bytes long, so 22 + 65535 covers every record; a shorter
        // file is read whole.
        int size = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        byte[] tail = new byte[size];
        raf.seek(length - size);
        raf.readFully(tail);
        return tail;
    }

    /**
     * Index of the EOCD record in tail, scanning back from the end; its comment length must reach
     * exactly to the end of the file. -1 when there is none.
     */
    private static int findEocd(byte[] tail) {
        ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // A tail shorter than 22 bytes starts the loop below zero and gives -1. Scanning backwards
        // returns the match nearest the end: a 5-byte comment in a 65557-byte tail puts the record
        // at 65530.
        for (int i = tail.length - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buf.getInt(i) == EOCD_SIG && (buf.getShort(i + 20) & 0xffff) == tail.length - EOCD_MIN_SIZE - i) {
                return i;
            }
        }
        return -1;
    }
}
