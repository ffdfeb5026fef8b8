/*
 * Byte string formed as a binary tree of two child ByteStrings. Reads, copies, hashes and UTF-8
 * checks send offsets below leftLength to the left child and the rest to the right child, shifted
 * by leftLength. Ranges that cross that boundary are split in two. concatenate builds these nodes,
 * merging small pieces into flat arrays and keeping depth bounded against FIBONACCI_SIZES; it
 * hands other cases to Balancer. Nodes are never changed after construction.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

public final class RopeByteString extends ByteString {
    // Minimum total length of a balanced rope for each tree depth
    public static final int[] FIBONACCI_SIZES = {1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377, 610, 987, 1597,
            2584, 4181, 6765, 10946, 17711, 28657, 46368, 75025, 121393, 196418, 317811, 514229, 832040, 1346269,
            2178309, 3524578, 5702887, 9227465, 14930352, 24157817, 39088169, 63245986, 102334155, 165580141,
            267914296, 433494437, 701408733, 1134903170, 1836311903, Integer.MAX_VALUE};
    /**
     * One more than the deeper child's depth, as set in the constructor.
     */
    public final int depth;
    public final ByteString left;
    /**
     * Cached split point: every offset below it belongs to the left child.
     */
    public final int leftLength;
    public final ByteString right;
    public final int totalLength;

    @Override
    public final int getTreeDepth() {
        return this.depth;
    }

    @Override
    public final boolean isBalanced() {
        // Example: depth 4 needs at least 5 bytes, the entry at index 4 of FIBONACCI_SIZES.
        return this.totalLength >= minLengthForDepth(this.depth);
    }

    @Override
    public final Iterator<Byte> iterator() {
        return newByteIterator();
    }

    @Override
    public final boolean isValidUtf8() {
        // The state returned for the left part is fed into the right, so a multi-byte character
        // split across the boundary is still checked. The string counts as valid only when the
        // final state is 0.
        int leftState = this.left.partialIsValidUtf8(0, 0, this.leftLength);
        boolean z = this.right.partialIsValidUtf8(leftState, 0, this.right.size()) == 0;
        return z;
    }

    @Override
    public final CodedInput newCodedInput() {
        // Reads the rope through a stream with a 4096-byte buffer instead of flattening it first.
        return new StreamCodedInput(new RopeInputStream(this), 4096, null);
    }

    @Override
    public final int size() {
        return this.totalLength;
    }

    @Override
    public final byte byteAt(int i) {
        checkIndex(i, this.totalLength);
        return byteAtUnchecked(i);
    }

    @Override
    public final byte byteAtUnchecked(int i) {
        // Example: with leftLength 10, index 12 reads byte 2 of the right child.
        return i < this.leftLength ? this.left.byteAtUnchecked(i) : this.right.byteAtUnchecked(i - this.leftLength);
    }

    @Override
    public final ByteIterator newByteIterator() {
        return new RopeByteIterator(this);
    }

    public RopeByteString(ByteString byteString, ByteString byteString2) {
        this.left = byteString;
        this.right = byteString2;
        this.leftLength = byteString.size();
        this.totalLength = this.leftLength + byteString2.size();
        // Lengths are fixed at construction, which relies on both children never changing.
        this.depth = Math.max(byteString.getTreeDepth(), byteString2.getTreeDepth()) + 1;
    }

    /**
     * The third argument is ignored; this only delegates to the two-argument constructor.
     */
    public RopeByteString(ByteString byteString, ByteString byteString2, RopeByteIterator marker) {
        this(byteString, byteString2);
    }

    public static ByteString concatenate(ByteString byteString, ByteString byteString2) {
        // An empty side returns the other string unchanged, with no new node.
        if (byteString2.size() == 0) {
            return byteString;
        }
        if (byteString.size() == 0) {
            return byteString2;
        }
        int size = byteString.size() + byteString2.size();
        // Example: 100 bytes plus 20 bytes gives 120, below 128, so both are copied into one flat
        // 120-byte array.
        if (size < 128) {
            return concatenateBytes(byteString, byteString2);
        }
        if (byteString instanceof RopeByteString) {
            RopeByteString rope = (RopeByteString) byteString;
            // Example: a rope whose right child holds 50 bytes, joined with 60 more, merges those
            // 110 bytes into one flat leaf. The left child is kept, so depth does not grow.
            if (rope.right.size() + byteString2.size() < 128) {
                ByteString newRight = concatenateBytes(rope.right, byteString2);
                return new RopeByteString(rope.left, newRight);
            }
            // When the left child is deeper than the right and the rope is deeper than the new
            // piece, the new piece is paired with the shallower right child. The added depth then
            // lands on the shallow side.
            if (rope.left.getTreeDepth() > rope.right.getTreeDepth() && rope.getTreeDepth() > byteString2.getTreeDepth()) {
                RopeByteString newRight = new RopeByteString(rope.right, byteString2);
                return new RopeByteString(rope.left, newRight);
            }
        }
        // Example: child depths 3 and 2 give a new depth of 4, which needs at least 5 bytes.
        // Smaller results are rebuilt by Balancer.
        if (size >= minLengthForDepth(Math.max(byteString.getTreeDepth(), byteString2.getTreeDepth()) + 1)) {
            return new RopeByteString(byteString, byteString2);
        }
        return Balancer.balance(new Balancer(null), byteString, byteString2);
    }

    public static ByteString leftOf(RopeByteString ropeByteString) {
        return ropeByteString.left;
    }

    // Copies both strings into one flat array
    public static ByteString concatenateBytes(ByteString byteString, ByteString byteString2) {
        int size = byteString.size();
        int size2 = byteString2.size();
        byte[] bytes = new byte[size + size2];
        byteString.copyTo(bytes, 0, 0, size);
        byteString2.copyTo(bytes, 0, size, size2);
        return ByteString.wrap(bytes);
    }

    public static ByteString rightOf(RopeByteString ropeByteString) {
        return ropeByteString.right;
    }

    public static int minLengthForDepth(int i) {
        // Depths past the end of the table map to Integer.MAX_VALUE, so such ropes never count as
        // balanced.
        return i < RopeByteString.FIBONACCI_SIZES.length ? FIBONACCI_SIZES[i] : Integer.MAX_VALUE;
    }

    @Override
    public final String toStringInternal(Charset charset) {
        return new String(toByteArray(), charset);
    }

    @Override
    public final void writeTo(ByteOutput byteOutput) throws IOException {
        // Left first and then right keeps the output in byte order without building an array.
        this.left.writeTo(byteOutput);
        this.right.writeTo(byteOutput);
    }

    @Override
    public final int partialHash(int i, int i2, int i3) {
        if (i2 + i3 <= this.leftLength) {
            return this.left.partialHash(i, i2, i3);
        }
        if (i2 >= this.leftLength) {
            return this.right.partialHash(i, i2 - this.leftLength, i3);
        }
        // Example: leftLength 10, offset 8, length 5 hashes 2 bytes from the left and then 3 bytes
        // from offset 0 of the right, passing the running hash along.
        int i4 = this.leftLength - i2;
        return this.right.partialHash(this.left.partialHash(i, i2, i4), 0, i3 - i4);
    }

    @Override
    public final ByteString substring(int i, int i2) {
        // The result is treated as the range length. Empty ranges return EMPTY, and the full range
        // returns this node without copying.
        int checkRange = ByteString.checkRange(i, i2, this.totalLength);
        if (checkRange == 0) {
            return ByteString.EMPTY;
        }
        if (checkRange == this.totalLength) {
            return this;
        }
        if (i2 <= this.leftLength) {
            return this.left.substring(i, i2);
        }
        if (i >= this.leftLength) {
            return this.right.substring(i - this.leftLength, i2 - this.leftLength);
        }
        // Example: leftLength 10, substring(5, 15) joins left bytes 5 to 10 with right bytes 0 to
        // 5.
        return new RopeByteString(this.left.substring(i, this.left.size()), this.right.substring(0, i2 - this.leftLength));
    }

    @Override
    public final int partialIsValidUtf8(int i, int i2, int i3) {
        if (i2 + i3 <= this.leftLength) {
            return this.left.partialIsValidUtf8(i, i2, i3);
        }
        if (i2 >= this.leftLength) {
            return this.right.partialIsValidUtf8(i, i2 - this.leftLength, i3);
        }
        int i4 = this.leftLength - i2;
        return this.right.partialIsValidUtf8(this.left.partialIsValidUtf8(i, i2, i4), 0, i3 - i4);
    }

    @Override
    public final void copyToInternal(byte[] bArr, int i, int i2, int i3) {
        // i is the source offset, i2 the target offset and i3 the length. Example: leftLength 10,
        // i 8, i3 5 copies 2 bytes from the left to i2, then 3 bytes from the right to i2 + 2.
        if (i + i3 <= this.leftLength) {
            this.left.copyToInternal(bArr, i, i2, i3);
        } else if (i >= this.leftLength) {
            this.right.copyToInternal(bArr, i - this.leftLength, i2, i3);
        } else {
            int i4 = this.leftLength - i;
            this.left.copyToInternal(bArr, i, i2, i4);
            this.right.copyToInternal(bArr, 0, i2 + i4, i3 - i4);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ByteString)) {
            return false;
        }
        ByteString byteString = (ByteString) obj;
        if (this.totalLength != byteString.size()) {
            return false;
        }
        if (this.totalLength == 0) {
            return true;
        }
        int peekCachedHashCode = peekCachedHashCode();
        int peekCachedHashCode2 = byteString.peekCachedHashCode();
        // Hash codes can only disprove equality, and only when both are already cached and
        // non-zero. An uncached hash is never computed here.
        if (!(peekCachedHashCode == 0 || peekCachedHashCode2 == 0 || peekCachedHashCode == peekCachedHashCode2)) {
            return false;
        }
        // Walk the leaves of both strings side by side and compare overlapping ranges
        Iterator<LeafByteString> pieceIterator = new PieceIterator(this, null);
        LeafByteString leafByteString = pieceIterator.next();
        Iterator<LeafByteString> pieceIterator2 = new PieceIterator(byteString, null);
        LeafByteString leafByteString2 = pieceIterator2.next();
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        while (true) {
            int remaining = leafByteString.size() - i;
            int remaining2 = leafByteString2.size() - i2;
            int min = Math.min(remaining, remaining2);
            // The leaf being read from offset 0 is the receiver, and the other leaf's offset is
            // passed, so each call compares min bytes at the current positions.
            boolean equalsRange = i == 0 ? leafByteString.equalsRange(leafByteString2, i2, min) : leafByteString2.equalsRange(leafByteString, i, min);
            if (!equalsRange) {
                return false;
            }
            i3 += min;
            // Compared bytes can only reach totalLength exactly; going past it means the two leaf
            // walks disagree on length.
            if (i3 >= this.totalLength) {
                if (i3 != this.totalLength) {
                    throw new IllegalStateException();
                }
                return true;
            }
            // A leaf whose remaining bytes were all used is replaced by the next one with offset
            // reset to 0; otherwise the offset moves forward. Both sides can advance in the same
            // step.
            if (min == remaining) {
                leafByteString = pieceIterator.next();
                i = 0;
            } else {
                i += min;
            }
            if (min == remaining2) {
                leafByteString2 = pieceIterator2.next();
                i2 = 0;
            } else {
                i2 += min;
            }
        }
    }
}
