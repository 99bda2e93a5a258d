/*
 * Decodes a CFF Type 2 charstring into one flat list that mixes numbers and operator objects,
 * inlining local and global subroutine calls in place. decodeCharStrings walks the reader and
 * sends number codes to readNumber and operator codes to readOperator. readOperator uses
 * topNumbers to count stem arguments, so the stem counters and the list are state shared across
 * the recursive calls. The first call must pass reset as true, because only that creates the list.
 */
package app.chat.ui;

import c3.h;
import app.util.g0_2;
import app.util.h0_2;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public final class CharStringDecoder {
    /**
     * Running stem totals, kept across subroutine calls, that set how many mask values are read
     * after codes 19 and 20.
     */
    public int horizontalStemCount;
    public int verticalStemCount;
    public ArrayList stack;

    /**
     * Turns a number code, plus any reader values after it, into a value. Codes 32 to 246 map to
     * code minus 139, so 139 gives 0. Codes 247 to 250 give 108 to 1131; for example 250 with k()
     * returning 255 gives 3*256+255+108 = 1131. Codes 251 to 254 mirror that below zero, so 251
     * with 0 gives -108. Code 28 takes l() as a signed short, and 255 builds a 16.16 fixed value.
     * Any other code throws IllegalArgumentException.
     */
    public static Number readNumber(int code, h reader) throws EOFException {
        if (code == 28) {
            return Integer.valueOf((short) reader.l());
        }
        if (code >= 32 && code <= 246) {
            return Integer.valueOf(code - 139);
        }
        if (code >= 247 && code <= 250) {
            return Integer.valueOf(((code - 247) * 256) + reader.k() + 108);
        }
        if (code >= 251 && code <= 254) {
            return Integer.valueOf((((-(code - 251)) * 256) - reader.k()) - 108);
        }
        if (code == 255) {
            return Double.valueOf(((short) reader.l()) + (((double) reader.l()) / 65536.0d));
        }
        throw new IllegalArgumentException();
    }

    /**
     * Appends the tokens of bytes to the shared list and returns that list. With reset false, the
     * existing list and stem counts carry on, and this is how subroutine bodies are inlined.
     */
    public List decodeCharStrings(byte[] bytes, byte[][] globalSubrs, byte[][] localSubrs, boolean reset) throws EOFException {
        boolean hasGlobalSubrs;
        if (reset) {
            this.horizontalStemCount = 0;
            this.verticalStemCount = 0;
            this.stack = new ArrayList();
        }
        h reader = new h(bytes);
        boolean hasLocalSubrs = localSubrs != null && localSubrs.length > 0;
        if (globalSubrs != null && globalSubrs.length > 0) {
            hasGlobalSubrs = true;
        } else {
            hasGlobalSubrs = false;
        }
        // Loops until the reader's b field reaches the length of its c array.
        while (reader.b < ((byte[]) reader.c).length) {
            int code = reader.k();
            // Code 10 with local subroutines pops the last list item, which must be an Integer or
            // the cast throws. Without local subroutines, code 10 falls through and is kept as an
            // operator.
            if (code == 10 && hasLocalSubrs) {
                ArrayList list = this.stack;
                int length = localSubrs.length;
                // subroutine numbers are stored with a bias that depends on the subroutine count
                int index = ((Integer) list.remove(list.size() - 1)).intValue() + (length < 1240 ? 107 : length < 33900 ? 1131 : 32768);
                // An index out of range skips the call, but the number stays popped. With 200
                // subroutines the bias is 107, so a pushed -107 selects entry 0.
                if (index >= 0 && index < localSubrs.length) {
                    decodeCharStrings(localSubrs[index], globalSubrs, localSubrs, false);
                    // A trailing operator whose first code is 11, the subroutine return, is
                    // removed so that it does not stay in the caller's token list.
                    Object last = g0.e_2.g(1, this.stack);
                    if ((last instanceof h0_2) && ((h0_2) last).a.a[0] == 11) {
                        ArrayList current = this.stack;
                        current.remove(current.size() - 1);
                    }
                }
            } else if (code == 29 && hasGlobalSubrs) {
                ArrayList list = this.stack;
                int length = globalSubrs.length;
                // Global calls use the same bias rule, chosen by the global subroutine count
                // instead of the local one.
                int index = ((Integer) list.remove(list.size() - 1)).intValue() + (length < 1240 ? 107 : length < 33900 ? 1131 : 32768);
                if (index >= 0 && index < globalSubrs.length) {
                    decodeCharStrings(globalSubrs[index], globalSubrs, localSubrs, false);
                    Object last = g0.e_2.g(1, this.stack);
                    if ((last instanceof h0_2) && ((h0_2) last).a.a[0] == 11) {
                        ArrayList current = this.stack;
                        current.remove(current.size() - 1);
                    }
                }
            } else if (code >= 0 && code <= 27) {
                this.stack.add(readOperator(code, reader));
            } else if (code == 28) {
                this.stack.add(readNumber(code, reader));
            } else if (code >= 29 && code <= 31) {
                this.stack.add(readOperator(code, reader));
            } else if (code >= 32 && code <= 255) {
                this.stack.add(readNumber(code, reader));
            } else {
                throw new IllegalArgumentException();
            }
        }
        return this.stack;
    }

    /**
     * Collects the run of numbers at the end of the list, stops at the first non-number and keeps
     * their order. For example [op, 10, 20, 30, 40] yields [10, 20, 30, 40]. An empty list yields
     * an empty result.
     */
    public ArrayList topNumbers() {
        ArrayList numbers = new ArrayList();
        for (int index = this.stack.size() - 1; index > -1; index--) {
            Object item = this.stack.get(index);
            if (!(item instanceof Number)) {
                return numbers;
            }
            numbers.add(0, (Number) item);
        }
        return numbers;
    }

    public h0_2 readOperator(int code, h reader) throws EOFException {
        if (code == 1 || code == 18) {
            // Each stem takes two numbers, so four trailing numbers add 2. An odd leftover number
            // is dropped by integer division.
            this.horizontalStemCount += topNumbers().size() / 2;
        } else if (code == 3 || code == 19 || code == 20 || code == 23) {
            // Codes 19 and 20 also count here, so numbers left just before a mask are counted as
            // vertical stems.
            this.verticalStemCount += topNumbers().size() / 2;
        }
        if (code == 12) {
            // Code 12 is an escape: the next k() value is stored with it as a two-part operator.
            return new h0_2(code, reader.k());
        }
        if (code == 19 || code == 20) {
            // one mask bit per stem, rounded up to whole bytes
            int stemCount = this.horizontalStemCount + this.verticalStemCount;
            int maskLength = stemCount / 8;
            if (stemCount % 8 > 0) {
                maskLength++;
            }
            // Slot 0 holds the code and the remaining slots hold the mask values. For example, 10
            // stems give 2 mask values and an array of length 3.
            int[] values = new int[maskLength + 1];
            values[0] = code;
            for (int j = 1; j < values.length; j++) {
                values[j] = reader.k();
            }
            h0_2 command = new h0_2();
            g0_2 commandKey = new g0_2();
            commandKey.a = values;
            command.a = commandKey;
            return command;
        }
        return new h0_2(code);
    }
}
