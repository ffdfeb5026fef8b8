/*
 * Adapts a plain InputStream to the Source interface used with Buffer and Segment. Each read
 * checks the timeout, then copies at most one segment's free space into the sink's tail segment
 * and updates the sink size. A zero byteCount returns 0 without touching the stream, and a
 * negative one throws.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamSource implements Source {
    public final InputStream input;
    public final Timeout timeout;

    public InputStreamSource(InputStream input, Timeout timeout) {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(timeout, "timeout");
        this.input = input;
        this.timeout = timeout;
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        if (byteCount == 0L) {
            return 0L;
        }
        if (!(byteCount >= 0L)) {
            String string = "byteCount < 0: " + byteCount;
            throw new IllegalArgumentException(string.toString());
        }
        try {
            this.timeout.throwIfReached();
            Segment tail = sink.writableSegment(1);
            // The copy is capped by the tail's free space in an 8192-byte segment. For example,
            // with limit 8000 and byteCount 1000, at most 192 bytes are read.
            int maxToCopy = (int)Math.min(byteCount, 8192 - tail.limit);
            int bytesRead = this.input.read(tail.data, tail.limit, maxToCopy);
            if (bytesRead == -1) {
                // At end of stream, a tail segment that holds no unread bytes is popped from the
                // sink and returned to the pool, so the buffer does not keep an empty segment.
                if (tail.pos == tail.limit) {
                    sink.head = tail.pop();
                    SegmentPool.recycle(tail);
                }
                return -1L;
            }
            tail.limit += bytesRead;
            sink.setSize(sink.size() + (long)bytesRead);
            return bytesRead;
        } catch (AssertionError e) {
            // Only the AssertionError that OkioUtil identifies as the Android getsockname error
            // becomes an IOException. Any other AssertionError is rethrown as is.
            if (OkioUtil.isAndroidGetsocknameError(e)) {
                throw new IOException(e);
            }
            throw e;
        }
    }

    @Override
    public Timeout timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "source(" + this.input + ')';
    }
}
