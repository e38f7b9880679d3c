/*
 * Sink that copies bytes from a segmented Buffer to an OutputStream, removing them from the buffer
 * as it goes and checking the timeout before each segment. Checked exceptions from the stream are
 * rethrown unchanged through sneakyThrow and are not wrapped.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamSink implements Sink {
  public final OutputStream stream;
  public final Timeout timeout;

  public OutputStreamSink(Timeout timeout, OutputStream stream) {
    this.timeout = timeout;
    this.stream = stream;
  }

  @Override
  public void write(Buffer source, long byteCount) {
    try {
      // A byteCount larger than the buffer's size is rejected before anything is written.
      Util2.checkOffsetAndCount(source.size, 0L, byteCount);
      while (byteCount > 0) {
        timeout.throwIfReached();
        Segment head = source.head;
        // Copies at most what remains in the head segment; e.g. byteCount 100 with 30 readable
        // bytes writes 30, then the loop continues for the other 70.
        int toCopy = (int) Math.min(byteCount, head.limit - head.pos);
        stream.write(head.data, head.pos, toCopy);

        head.pos += toCopy;
        byteCount -= toCopy;
        source.size -= toCopy;

        // An emptied head segment is unlinked and recycled to the pool, so the next pass reads
        // from the following segment.
        if (head.pos == head.limit) {
          source.head = head.pop();
          SegmentPool.recycle(head);
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public void flush() throws IOException {
    stream.flush();
  }

  @Override
  public void close() {
    try {
      stream.close();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public Timeout getTimeout() {
    return timeout;
  }

  @Override public String toString() {
    return "sink(" + stream + ")";
  }

  // Rethrows any exception, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
