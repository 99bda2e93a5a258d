/*
 * Turns plain Java values into ValueWrapper objects. wrap maps boxed primitives and String to
 * single-value wrappers and null to a NullWrapper. It boxes each primitive array into a list that
 * it hands to wrapList, which calls wrap on every element and keeps each non-null result. Any
 * other input type makes wrap return null.
 */
package app.wrap;

import ba.g0_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ab.n_2;

import n2.q_2;

import v8.b0_2;
import v8.p_2;
import v8.t_2;

import v9.m_2;

import y9.z_2;

public final class ValueWrappers {

	/**
	 * Each element that t_2.z1(list) yields is wrapped with a null key, and elements for which
	 * wrap returns null are dropped: an Integer yields an IntWrapper while a plain Object yields
	 * nothing.
	 */
	public static ListWrapper wrapList(List list, z_2 scope, m_2 elementType) {
		Iterable iterable = t_2.z1(list);
		ArrayList result = new ArrayList();
		Iterator i = iterable.iterator();
		while(i.hasNext()) {
			ValueWrapper valueWrapper = ValueWrappers.wrap(i.next(), null);
			if(valueWrapper != null) {
				result.add(valueWrapper);
			}
		}

		// A non-null scope selects OwnedListWrapper, owned by what scope.h().p returns for
		// elementType; with no scope, the plain ListWrapper gets new n_2(4, elementType).
		if(scope != null) {
			return new OwnedListWrapper(result, scope.h().p(elementType));
		}

		return new ListWrapper(result, new n_2(4, elementType));
	}

	/**
	 * Tests exact boxed classes rather than Number, so a BigInteger or AtomicInteger falls through
	 * every branch and gets null. key only matters for arrays, where it becomes wrapList's scope.
	 */
	public static ValueWrapper wrap(Object obj, g0_2 key) {
		if((obj instanceof Byte)) {
			return new ByteWrapper(((Number)obj).byteValue());
		}

		if((obj instanceof Short)) {
			return new ShortWrapper(((Number)obj).shortValue());
		}

		if((obj instanceof Integer)) {
			return new IntWrapper(((Number)obj).intValue());
		}

		if((obj instanceof Long)) {
			return new LongWrapper(((Number)obj).longValue());
		}

		if((obj instanceof Character)) {
			return new CharWrapper(((Character)obj));
		}

		// Float, Double and Boolean all become a PrimitiveWrapper rather than wrappers of their
		// own.
		if((obj instanceof Float)) {
			return new PrimitiveWrapper(((Number)obj).floatValue());
		}

		if((obj instanceof Double)) {
			return new PrimitiveWrapper(((Number)obj).doubleValue());
		}

		if((obj instanceof Boolean)) {
			return new PrimitiveWrapper(((Boolean)obj));
		}

		if((obj instanceof String)) {
			return new StringWrapper(((String)obj));
		}

		List bytes0;
		// Every array branch follows one pattern. Length 0 takes b0_2.b, length 1 takes q_2.l0 of
		// the sole element, and longer arrays are boxed into a presized ArrayList. The list then
		// goes to wrapList with key and the matching m_2 tag.
		if((obj instanceof byte[])) {
			if(((byte[])obj).length == 0) {
				bytes0 = b0_2.b;
			}
			else if(((byte[])obj).length != 1) {
				ArrayList bytes1 = new ArrayList(((byte[])obj).length);
				// Example: byte[]{1, 2} is boxed to [Byte 1, Byte 2] before wrapList.
				for(int i = 0; i < ((byte[])obj).length; ++i) {
					bytes1.add(((byte[])obj)[i]);
				}
				bytes0 = bytes1;
			}
			else {
				bytes0 = q_2.l0(((byte[])obj)[0]);
			}

			return ValueWrappers.wrapList(bytes0, key, m_2.BYTE);
		}

		List shorts0;
		if((obj instanceof short[])) {
			if(((short[])obj).length == 0) {
				shorts0 = b0_2.b;
			}
			else if(((short[])obj).length != 1) {
				ArrayList shorts1 = new ArrayList(((short[])obj).length);
				for(int i = 0; i < ((short[])obj).length; ++i) {
					shorts1.add(((short[])obj)[i]);
				}
				shorts0 = shorts1;
			}
			else {
				shorts0 = q_2.l0(((short[])obj)[0]);
			}

			return ValueWrappers.wrapList(shorts0, key, m_2.SHORT);
		}

		List ints0;
		if((obj instanceof int[])) {
			if(((int[])obj).length == 0) {
				ints0 = b0_2.b;
			}
			else if(((int[])obj).length != 1) {
				// Only int arrays of two or more elements go through p_2.C0 instead of a copy
				// loop.
				ints0 = p_2.C0(((int[])obj));
			}
			else {
				ints0 = q_2.l0(((int[])obj)[0]);
			}

			return ValueWrappers.wrapList(ints0, key, m_2.INT);
		}

		List longs0;
		if((obj instanceof long[])) {
			if(((long[])obj).length == 0) {
				longs0 = b0_2.b;
			}
			else if(((long[])obj).length != 1) {
				ArrayList longs1 = new ArrayList(((long[])obj).length);
				for(int i = 0; i < ((long[])obj).length; ++i) {
					longs1.add(((long[])obj)[i]);
				}
				longs0 = longs1;
			}
			else {
				longs0 = q_2.l0(((long[])obj)[0]);
			}

			return ValueWrappers.wrapList(longs0, key, m_2.LONG);
		}

		List chars0;
		if((obj instanceof char[])) {
			if(((char[])obj).length == 0) {
				chars0 = b0_2.b;
			}
			else if(((char[])obj).length != 1) {
				ArrayList chars1 = new ArrayList(((char[])obj).length);
				for(int i = 0; i < ((char[])obj).length; ++i) {
					chars1.add(((char[])obj)[i]);
				}
				chars0 = chars1;
			}
			else {
				chars0 = q_2.l0(((char[])obj)[0]);
			}

			return ValueWrappers.wrapList(chars0, key, m_2.CHAR);
		}

		List floats0;
		if((obj instanceof float[])) {
			if(((float[])obj).length == 0) {
				floats0 = b0_2.b;
			}
			else if(((float[])obj).length != 1) {
				ArrayList floats1 = new ArrayList(((float[])obj).length);
				for(int i = 0; i < ((float[])obj).length; ++i) {
					floats1.add(((float[])obj)[i]);
				}
				floats0 = floats1;
			}
			else {
				floats0 = q_2.l0(((float[])obj)[0]);
			}

			return ValueWrappers.wrapList(floats0, key, m_2.FLOAT);
		}

		List doubles0;
		if((obj instanceof double[])) {
			if(((double[])obj).length == 0) {
				doubles0 = b0_2.b;
			}
			else if(((double[])obj).length != 1) {
				ArrayList doubles1 = new ArrayList(((double[])obj).length);
				for(int i = 0; i < ((double[])obj).length; ++i) {
					doubles1.add(((double[])obj)[i]);
				}
				doubles0 = doubles1;
			}
			else {
				doubles0 = q_2.l0(((double[])obj)[0]);
			}

			return ValueWrappers.wrapList(doubles0, key, m_2.DOUBLE);
		}

		List booleans0;
		if((obj instanceof boolean[])) {
			if(((boolean[])obj).length == 0) {
				booleans0 = b0_2.b;
			}
			else if(((boolean[])obj).length != 1) {
				ArrayList booleans1 = new ArrayList(((boolean[])obj).length);
				for(int i = 0; i < ((boolean[])obj).length; ++i) {
					booleans1.add(((boolean[])obj)[i]);
				}
				booleans0 = booleans1;
			}
			else {
				booleans0 = q_2.l0(((boolean[])obj)[0]);
			}

			return ValueWrappers.wrapList(booleans0, key, m_2.BOOLEAN);
		}

		// Null fails every instanceof test above, so it arrives here and gets a NullWrapper rather
		// than null.
		if(obj == null) {
			return new NullWrapper(null);
		}

		// Reached by any other type, such as an Object array or a List; wrapList drops such an
		// element because of this null.
		return null;
	}
}
