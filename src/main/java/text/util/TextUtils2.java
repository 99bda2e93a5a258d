/*
 * Static helpers that join strings, combine hash values, map small integer codes to state or token
 * names, move a ByteBuffer before a ktor UTF-8 result call, and forward values and callbacks to an
 * m0.p_2 receiver. The class holds no state. The StringBuilder-based helpers throw on a null first
 * string, while the + based ones print "null".
 */
package text.util;

import androidx.fragment.app.p_2;

import e1.y_2;

import ic.e_2;

import io.ktor.utils.io.charsets.UTFKt;
import io.ktor.utils.io.core.internal.NumbersKt;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.ai.tasks.f2_2;
import app.ai.tasks.x_2;

import t1.h;

import w.k_2;

public abstract class TextUtils2 {
    public static String builderConcat3(String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        return sb.toString();
    }

    /**
     * Codes 1 to 5 map to layout state names; any other code, including 0, yields the text "null"
     * rather than a null reference.
     */
    public static String layoutStateName(int i) {
        switch (i) {
            case 1: return "Measuring";
            case 2: return "LookaheadMeasuring";
            case 3: return "LayingOut";
            case 4: return "LookaheadLayingOut";
            case 5: return "Idle";
            default: return "null";
        }
    }

    /**
     * Codes 1 to 13 map to token kind names, for example 7 gives "START_ARRAY"; any out-of-range
     * code gives the text "null".
     */
    public static String tokenKindName(int i) {
        switch (i) {
            case 1: return "NONE";
            case 2: return "STRING";
            case 3: return "NAME";
            case 4: return "LITERAL";
            case 5: return "REAL";
            case 6: return "INTEGER";
            case 7: return "START_ARRAY";
            case 8: return "END_ARRAY";
            case 9: return "START_PROC";
            case 10: return "END_PROC";
            case 11: return "START_DICT";
            case 12: return "END_DICT";
            case 13: return "CHARSTRING";
            default: return "null";
        }
    }

    // Hash-combining steps: (hash(value) + accumulated) * multiplier
    public static int hashFloat(float f, int accumulated, int multiplier) {
        // Float.hashCode works from the bit pattern, so 0.0f and -0.0f hash differently; the sum
        // and product wrap silently on int overflow.
        return (accumulated + Float.hashCode(f)) * multiplier;
    }

    public static int hashInt(int value, int accumulated, int multiplier) {
        // Integer.hashCode returns the value itself, so hashInt(5, 3, 31) = (3 + 5) * 31 = 248.
        return (accumulated + Integer.hashCode(value)) * multiplier;
    }

    public static int hashLong(int accumulated, int multiplier, long value) {
        // Long.hashCode XORs the high and low 32-bit halves; here the long is the last parameter,
        // unlike in hashInt.
        return (accumulated + Long.hashCode(value)) * multiplier;
    }

    public static int hashBoolean(int accumulated, int multiplier, boolean value) {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so hashBoolean(0, 31, true) =
        // 38161.
        return (accumulated + Boolean.hashCode(value)) * multiplier;
    }

    // Moves the buffer back by the given count before packing the decode result
    public static long rewindAndDecodeUtf8(ByteBuffer buffer, int rewind, int end, int start, int state) {
        ((Buffer) buffer).position(buffer.position() - rewind);
        // Casting to Buffer binds the call to Buffer.position(int), so it links on runtimes that
        // lack ByteBuffer's covariant override. A rewind larger than the position makes position
        // throw IllegalArgumentException. The count passed on is end - start, for example 10 - 4 =
        // 6.
        return UTFKt.decodeUtf8Result(end - start, state);
    }

    public static p_2 failLongToInt(long value, String name) {
        NumbersKt.failLongToIntConversion(value, name);
        return new p_2();
    }

    public static ClassCastException classCastException(Object value) {
        // getClass() acts as the null check, so a null value throws NullPointerException here;
        // otherwise a ClassCastException with no message is returned, not thrown.
        value.getClass();
        return new ClassCastException();
    }

    /**
     * The char goes last even though it is the first parameter: concatWithChar('!', "a", "b")
     * gives "ab!".
     */
    public static String concatWithChar(char c, String first, String second) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(c);
        return sb.toString();
    }

    public static String concatIntChar(String text, int i, char c) {
        StringBuilder sb = new StringBuilder(text);
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    /**
     * String + turns null into the text "null", so concat2(null, "a") gives "nulla".
     */
    public static String concat2(String first, String second) {
        return first + second;
    }

    public static String concat3(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static String builderConcat5(String first, String second, String third, String fourth, String fifth) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        sb.append(fifth);
        return sb.toString();
    }

    /**
     * Changes the caller's builder and returns its whole content: a builder holding "w=" with 1.5f
     * and ';' returns "w=1.5;".
     */
    public static String appendFloatChar(StringBuilder builder, float f, char c) {
        builder.append(f);
        builder.append(c);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendBooleanChar(StringBuilder builder, boolean b, char c) {
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    /**
     * Returns the builder, not a String, so more can be appended; builderWithLong(7, "n=", ";")
     * holds "n=7;".
     */
    public static StringBuilder builderWithLong(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * The x_2 given to receiver.h0 is the same object that is returned.
     */
    public static x_2 storeWrapped(e_2 source, m0.p_2 receiver) {
        x_2 wrapper = new x_2(source);
        receiver.h0(wrapper);
        return wrapper;
    }

    public static k_2 storeNew(m0.p_2 receiver) {
        k_2 instance = new k_2();
        receiver.h0(instance);
        return instance;
    }

    public static void storeAndSet(int value, m0.p_2 receiver, int key, h setter) {
        receiver.h0(value);
        receiver.b(key, setter);
    }

    /**
     * The flags are boxed for invoke, and V(end) runs only after invoke returns normally.
     */
    public static void invokeAndEnd(int flags, u0.a_2 function, f2_2 argument, m0.p_2 receiver, int end) {
        function.invoke(argument, receiver, Integer.valueOf(flags));
        receiver.V(end);
    }

    public static void appendFormattedLong(long value, String suffix, StringBuilder builder) {
        builder.append(y_2.j(value));
        builder.append(suffix);
    }

    /**
     * Class.getName gives binary names, for example "java.util.Map$Entry" or "[I" for int[].
     */
    public static void appendClassName(Class type, StringBuilder builder, String suffix) {
        builder.append(type.getName());
        builder.append(suffix);
    }

    public static void invokeWrappedAndEnd(m0.p_2 receiver, u0.a_2 function, m0.p_2 argument, Integer flags, int end) {
        function.invoke(new f2_2(receiver), argument, flags);
        receiver.V(end);
    }

    public static void recordBooleans(m0.p_2 receiver, boolean first, boolean second, boolean third, boolean fourth) {
        receiver.r(first);
        receiver.r(second);
        receiver.r(third);
        receiver.r(fourth);
    }

    // Sets the position relative to the backing array before packing the decode result
    public static long positionAndDecodeUtf8(ByteBuffer buffer, int arrayIndex, int end, int start, int state) {
        ((Buffer) buffer).position(arrayIndex - buffer.arrayOffset());
        // arrayIndex counts from the start of the backing array, so an index of 20 with an offset
        // of 8 sets position 12; a buffer without an accessible array makes arrayOffset throw.
        return UTFKt.decodeUtf8Result(end - start, state);
    }

    public static String builderConcat2(String first, String second) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        return sb.toString();
    }
}
