/*
 * Produces an endless key sequence by walking table rows back and forth; each time pos runs off
 * either end, a fixed marker value is returned and the walk switches row and direction, while
 * count allows set positions to be skipped.
 */
package com.my.banana.util.crypto.stream;

public class KeyStream {
    private int pos = -1;
    private int row = 8;
    private int rowStep = 1;
    private int count = -1;
    private int [][] table = new int[][]{
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
    };

    public KeyStream() {

    }

    public int nextByte() {
        count++;
        int val = 0;
        if (pos < 0) {
            rowStep = 1;
            // Trace from the initial row 8: (8-8)%8 is 0, so 195 comes first and row 0 is walked
            // forward; then 216, and row 7 backward, then rows 1, 6, 2, 5.
            row = (8 - row) % 8;
            val = 195;
        }else if (pos > 6) {
            rowStep = -1;
            row = 7 - row;
            val = 216;
        }else {
            val = table[row][pos];
        }
        pos += rowStep;
        // skip one key byte at position 32768 and at every later multiple of 32768 minus one
        if ((count == 32768) || (count > 32768 && (count + 1) % 32768 == 0)) {
            // The recursive call has already advanced count and pos, so it returns the following
            // key byte in place of this one; the next count never matches, so recursion stays one
            // level deep.
            return nextByte();
        }
        return val;

    }
}
