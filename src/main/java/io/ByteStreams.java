package io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import com.google.common.base.Preconditions;

import com.google.common.math.IntMath;

/**
 * Utility methods for copying and reading byte streams.
 */
public abstract class ByteStreams {

  /**
   * Discards every byte, but still rejects null arrays and bad ranges, as a real stream would.
   */
  private static final OutputStream NULL_OUTPUT_STREAM =
      new OutputStream() {
        @Override
        public String toString() {
          return "ByteStreams.nullOutputStream()";
        }

        @Override
        public void write(int b) {}

        @Override
        public void write(byte[] b) {
          Preconditions.checkNotNull(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
          Preconditions.checkNotNull(b);
          Preconditions.checkPositionIndexes(off, off + len, b.length);
        }
      };

  /** Joins list of byte arrays. */
  private static byte[] joinBuffers(Queue<byte[]> bufs, int totalLen) {
    // With no buffers, nothing was read.
    if (bufs.isEmpty()) {
      return new byte[0];
    }

    byte[] first = bufs.remove();
    // If the first buffer holds exactly totalLen bytes, it is returned without copying.
    if (first.length == totalLen) {
      return first;
    }

    int remaining = totalLen - first.length;
    // copyOf sizes the result to totalLen and copies the first buffer in one step.
    byte[] result = Arrays.copyOf(first, totalLen);
    while (remaining > 0) {
      byte[] buf = bufs.remove();
      // The last buffer may be only partly filled, so copy at most the bytes that remain.
      int bytesToCopy = Math.min(remaining, buf.length);
      int resultOffset = totalLen - remaining;
      System.arraycopy(buf, 0, result, resultOffset, bytesToCopy);
      remaining -= bytesToCopy;
    }
    return result;
  }

  /**
   * Copies all bytes from the input stream to the output stream. Does not close or flush either
   * stream.
   *
   * @param from the input stream to read from
   * @param to the output stream to write to
   * @return the number of bytes copied
   * @throws IOException if an I/O error occurs
   */
  public static long copy(InputStream from, OutputStream to) throws IOException {
    Preconditions.checkNotNull(from);
    Preconditions.checkNotNull(to);
    // One 8192-byte buffer is reused for every read.
    byte[] buf = createBuffer();
    long total = 0;
    while (true) {
      int r = from.read(buf);
      if (r == -1) {
        break;
      }
      to.write(buf, 0, r);
      total += r;
    }
    return total;
  }

  /** Creates a new byte array for buffering reads or writes. */
  static byte[] createBuffer() {
    return new byte[8192];
  }

  /**
   * Reads all bytes from an input stream into a byte array. Does not close the stream.
   *
   * @param in the input stream to read from
   * @return a byte array containing all the bytes from the stream
   * @throws IOException if an I/O error occurs
   */
  public static byte[] toByteArray(InputStream in) throws IOException {
    Preconditions.checkNotNull(in);
    return toByteArrayInternal(in, new ArrayDeque<byte[]>(20), 0);
  }

  /** Internal implementation of {@link #toByteArray(InputStream)}. */
  private static byte[] toByteArrayInternal(
      InputStream in, Queue<byte[]> bufs, int totalLen) throws IOException {
    final int FIRST_BUFFER_SIZE = 8192;

    // Start size. totalLen 0 gives max(128, 0) = 128. totalLen 1000 gives 512 * 2 = 1024. The
    // result is capped at 8192.
    int bufSize = Math.min(FIRST_BUFFER_SIZE, Math.max(128, Integer.highestOneBit(totalLen) * 2));
    final int MAX_ARRAY_LEN = Integer.MAX_VALUE - 8;
    // Sizes grow 128, 512, 2048, 8192, 16384: times 4 below 4096, times 2 after. saturatedMultiply
    // keeps the size from wrapping negative.
    for (; totalLen < MAX_ARRAY_LEN; bufSize = IntMath.saturatedMultiply(bufSize, bufSize < 4096 ? 4 : 2)) {
      // Clamped so that totalLen can never pass MAX_ARRAY_LEN.
      bufSize = Math.min(bufSize, MAX_ARRAY_LEN - totalLen);
      byte[] buf = new byte[bufSize];
      bufs.add(buf);
      int off = 0;
      // read may return fewer bytes than asked. Each buffer is filled completely before the next
      // one is allocated.
      while (off < buf.length) {
        int r = in.read(buf, off, buf.length - off);
        if (r == -1) {
          return ByteStreams.joinBuffers(bufs, totalLen);
        }
        off += r;
        totalLen += r;
      }
    }

    // input is too big to fit in an array
    if (in.read() == -1) {
      // It actually was the exact size!
      return ByteStreams.joinBuffers(bufs, MAX_ARRAY_LEN);
    }
    // Bytes remain beyond MAX_ARRAY_LEN. The probe byte has already been taken from the stream.
    throw new OutOfMemoryError("input is too large to fit in a byte array");
  }
}
