/*
 * Rebuilds Android Parcel data into one of twenty-nine numbered types, the number being fixed when
 * the creator is constructed. newArray and createFromParcel switch on that same number and name
 * the same class for it. Every number outside 0 to 28 falls to the same default class in both
 * methods. Most cases read a framed object. ImageScaler.beginObject yields an end position, a loop
 * reads one int header per field and dispatches on its low 16 bits, and ImageScaler.endObject
 * closes the frame with that end. Types 0, 12, 16 and 18 read raw values without that frame, and
 * nested values are handed to other classes' CREATOR objects.
 */
package app.parcel;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import bytes.ByteArrayHolder;
import state.ParcelableFlagHolder;
import results.IntentHolder;
import results.ResultHolder;
import results.StringListHolder;
import records.BytesStringFlagHolder;
import records.FlagsRecord;
import records.FourStringHolder;
import records.FullRecordHolder;
import records.KeyHolder;
import records.KeyedHolder;
import records.PendingIntentHolder;
import records.SingleFlagHolder;
import records.StringFlagHolder;
import support.ImageScaler;
import account.AccountInfo;
import status.StatusInfo;

import java.util.ArrayList;

/**
 * Parcelable.Creator that builds one of several types, chosen by {@link #type}.
 */
public final class TypedCreator implements Parcelable.Creator {

    /**
     * Selects which class both methods produce; it is final, so one creator instance always builds
     * the same kind of object.
     */
    public final int type;

    /**
     * Any int is accepted; values from 0 to 28 pick a specific class, and every other value,
     * including negatives, selects the default branch of both switches.
     */
    public TypedCreator(int type) {
        this.type = type;
    }

    /**
     * Returns an array of the requested length whose slots are all null; a negative size throws
     * NegativeArraySizeException from the array creation itself.
     */
    @Override
    public final Object[] newArray(int size) {
        // The case numbers here must stay aligned with those in createFromParcel, since a mismatch
        // would pair an array of one class with instances of another.
        switch (type) {
            case 0:
                return new StringValue[size];

            case 1:
                return new ListHolder[size];

            case 2:
                return new ShortPairHolder[size];

            case 3:
                return new CompoundHolder[size];

            case 4:
                return new MultiFieldHolder[size];

            case 5:
                return new BooleanHolder[size];

            case 6:
                return new CancelToken[size];

            case 7:
                return new BooleanBytesHolder[size];

            case 8:
                return new FiveBytesHolder[size];

            case 9:
                return new BytesStringsHolder[size];

            case 10:
                return new IntPairStringHolder[size];

            case 11:
                return new NullableBooleanHolder[size];

            case 12:
                return new EnumValue[size];

            case 13:
                return new LongBytesHolder[size];

            case 14:
                return new ObjectListHolder[size];

            case 15:
                return new EmptyHolder[size];

            case 16:
                return new CodeValue[size];

            case 17:
                return new StringHolder[size];

            case 18:
                return new ParcelableFlagHolder[size];

            case 19:
                return new IntentHolder[size];

            case 20:
                return new StringListHolder[size];

            case 21:
                return new ResultHolder[size];

            case 22:
                return new FullRecordHolder[size];

            case 23:
                return new PendingIntentHolder[size];

            case 24:
                return new FourStringHolder[size];

            case 25:
                return new FlagsRecord[size];

            case 26:
                return new StringFlagHolder[size];

            case 27:
                return new BytesStringFlagHolder[size];

            case 28:
                return new SingleFlagHolder[size];

            // Any type above 28 or below 0 lands here, matching the default branch of
            // createFromParcel.
            default:
                return new KeyedHolder[size];
        }
    }

    /**
     * Each framed case follows the same shape: declare locals with default values, loop over field
     * headers until the frame end, store recognised fields, skip the rest, close the frame, then
     * pass the locals to a constructor. A field missing from the parcel keeps its default (null, 0
     * or false); a field that appears twice keeps the value read last.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The type number, not anything read from the parcel, chooses how the parcel is
        // interpreted, so the writer and this creator must agree on it.
        switch (type) {
            case 0: {
                // Type 0 is not framed: the parcel holds a single string, read at the current
                // position and given to StringValue.fromString.
                String value = parcel.readString();
                try {
                    return StringValue.fromString(value);
                } catch (StringValueException e) {
                    // createFromParcel declares no checked exceptions, so the StringValueException
                    // from fromString is wrapped in an unchecked RuntimeException for the caller.
                    throw new RuntimeException(e);
                }
            }

            case 1: {
                // Stays null when field 1 is absent, and ListHolder then receives null rather than
                // an empty list.
                ArrayList list = null;
                // The returned end position is the bound for the field loop and is passed
                // unchanged to endObject; both calls must bracket the loop.
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                // When the frame holds no fields the body never runs, and every local keeps its
                // initial value.
                while (position < end) {
                    int header = parcel.readInt();
                    // Casting to char keeps only the low 16 bits as an unsigned id from 0 to
                    // 65535, so a header of 0x00050001 selects field 1. The full header is still
                    // handed to the helper that reads the field.
                    switch ((char) header) {
                        case 1:
                            // Elements of the list are built by ShortPairHolder.CREATOR; this
                            // creator only locates the field.
                            list = ImageScaler.readTypedList(parcel, header, ShortPairHolder.CREATOR);
                            break;

                        default:
                            // Unrecognised ids, including 0, are passed to skipField with their
                            // header, so extra fields in the parcel do not stop parsing.
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    // The next header is read at the fresh dataPosition, so each branch must leave
                    // the position at the start of the next field for the loop to stay aligned.
                    position = parcel.dataPosition();
                }
                // Receives the same end that bounded the loop.
                ImageScaler.endObject(parcel, end);
                return new ListHolder(list);
            }

            case 2: {
                // Both shorts and the id default to 0 when their fields are missing.
                short first = 0;
                short second = 0;
                int id = 0;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Field 1 becomes the first constructor argument even though it is
                            // declared after the two shorts.
                            id = ImageScaler.readIntField(parcel, header);
                            break;

                        case 2:
                            // The field size is checked against 4 before the raw readInt, because
                            // this branch reads the int directly instead of through a field
                            // helper.
                            ImageScaler.assertFieldSize(parcel, header, 4);
                            // Narrowing to short keeps the low 16 bits, so a stored 70000 becomes
                            // 4464 (70000 − 65536), and 65535 becomes −1.
                            first = ((short) parcel.readInt());
                            break;

                        case 3:
                            ImageScaler.assertFieldSize(parcel, header, 4);
                            second = ((short) parcel.readInt());
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new ShortPairHolder(id, first, second);
            }

            case 3: {
                // Type 3 combines four nested holders and one string; each nested holder is parsed
                // by its own class's CREATOR.
                BooleanHolder booleanHolder = null;
                BooleanBytesHolder bytesHolder = null;
                String text = null;
                CancelToken cancelToken = null;
                ListHolder listHolder = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Field ids run 1 to 5 in the order listHolder, cancelToken,
                            // booleanHolder, bytesHolder, text, and the constructor call at the
                            // end uses that same order.
                            listHolder = ImageScaler.readTypedField(parcel, header, ListHolder.CREATOR);
                            break;

                        case 2:
                            cancelToken = ImageScaler.readTypedField(parcel, header, CancelToken.CREATOR);
                            break;

                        case 3:
                            booleanHolder = ImageScaler.readTypedField(parcel, header, BooleanHolder.CREATOR);
                            break;

                        case 4:
                            bytesHolder = ImageScaler.readTypedField(parcel, header, BooleanBytesHolder.CREATOR);
                            break;

                        case 5:
                            // Field 5 is the only plain string here; every other recognised field
                            // is a nested object.
                            text = ImageScaler.readStringField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new CompoundHolder(listHolder, cancelToken, booleanHolder, bytesHolder, text);
            }

            case 4: {
                // Type 4 recognises field ids 2 to 13 only, so a header with id 1 is skipped like
                // any unknown field.
                FieldThirteenValue fieldThirteen = null;
                PortResolver portResolver = null;
                FieldElevenValue fieldEleven = null;
                FieldTenValue fieldTen = null;
                FieldNineValue fieldNine = null;
                EmptyHolder emptyHolder = null;
                AccountProvider accountProvider = null;
                FieldSixValue fieldSix = null;
                FieldFiveValue fieldFive = null;
                FieldFourValue fieldFour = null;
                ObjectListHolder objectList = null;
                StringHolder stringHolder = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            // Id 2 feeds the first constructor argument, and each following id
                            // from 3 to 13 feeds the next argument in turn.
                            stringHolder = ImageScaler.readTypedField(parcel, header, StringHolder.CREATOR);
                            break;

                        case 3:
                            objectList = ImageScaler.readTypedField(parcel, header, ObjectListHolder.CREATOR);
                            break;

                        case 4:
                            fieldFour = ImageScaler.readTypedField(parcel, header, FieldFourValue.CREATOR);
                            break;

                        case 5:
                            fieldFive = ImageScaler.readTypedField(parcel, header, FieldFiveValue.CREATOR);
                            break;

                        case 6:
                            fieldSix = ImageScaler.readTypedField(parcel, header, FieldSixValue.CREATOR);
                            break;

                        case 7:
                            accountProvider = ImageScaler.readTypedField(parcel, header, AccountProvider.CREATOR);
                            break;

                        case 8:
                            emptyHolder = ImageScaler.readTypedField(parcel, header, EmptyHolder.CREATOR);
                            break;

                        case 9:
                            fieldNine = ImageScaler.readTypedField(parcel, header, FieldNineValue.CREATOR);
                            break;

                        case 10:
                            fieldTen = ImageScaler.readTypedField(parcel, header, FieldTenValue.CREATOR);
                            break;

                        case 11:
                            fieldEleven = ImageScaler.readTypedField(parcel, header, FieldElevenValue.CREATOR);
                            break;

                        case 12:
                            portResolver = ImageScaler.readTypedField(parcel, header, PortResolver.CREATOR);
                            break;

                        case 13:
                            fieldThirteen = ImageScaler.readTypedField(parcel, header, FieldThirteenValue.CREATOR);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // Twelve arguments in field-id order from 2 to 13; reordering them would swap
                // values between same-typed parameters without any compile error where the types
                // match.
                return new MultiFieldHolder(stringHolder, objectList, fieldFour, fieldFive, fieldSix, accountProvider, emptyHolder, fieldNine, fieldTen, fieldEleven, portResolver, fieldThirteen);
            }

            case 5: {
                // Type 5 carries one boolean in field 1 and defaults to false when the field is
                // missing.
                boolean value = false;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = ImageScaler.readBooleanField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new BooleanHolder(value);
            }

            case 6: {
                // Type 6 reads two raw byte arrays from fields 1 and 2 and wraps them only after
                // the frame is closed.
                byte[] array = null;
                byte[] secondArray = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            array = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 2:
                            secondArray = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // Each array that was present is wrapped with its own length, for example a
                // 16-byte array gives fromBytes(16, array); an absent array stays null instead of
                // being wrapped.
                ByteArrayHolder first = null;
                if (array != null) {
                    first = ByteArrayHolder.fromBytes(array.length, array);
                }
                ByteArrayHolder second = null;
                if (secondArray != null) {
                    second = ByteArrayHolder.fromBytes(secondArray.length, secondArray);
                }
                return new CancelToken(first, second);
            }

            case 7: {
                boolean flag = false;
                byte[] array = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            flag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        case 2:
                            array = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // Type 7 wraps its single array the same way as type 6: present arrays go through
                // fromBytes with their length, and absent ones pass null.
                return new BooleanBytesHolder(flag, array != null ? ByteArrayHolder.fromBytes(array.length, array) : null);
            }

            case 8: {
                // Type 8 stores five byte arrays from field ids 2 to 6; id 1 is not recognised and
                // is skipped.
                byte[] first = null;
                byte[] second = null;
                byte[] third = null;
                byte[] fourth = null;
                byte[] fifth = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            first = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 3:
                            second = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 4:
                            third = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 5:
                            fourth = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 6:
                            fifth = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new FiveBytesHolder(first, second, third, fourth, fifth);
            }

            case 9: {
                // Type 9 reads three byte arrays from ids 2 to 4 and a string array from id 5, and
                // passes them to the constructor with the arrays first.
                String[] strings = null;
                byte[] third = null;
                byte[] second = null;
                byte[] first = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            first = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 3:
                            second = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 4:
                            third = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 5:
                            // The size comes from the field header and is used below both to
                            // decide presence and to find where the field ends.
                            int size = ImageScaler.readFieldSize(parcel, header);
                            int start = parcel.dataPosition();
                            // A size of 0 means nothing was written for the array, so no bytes are
                            // read and the result is null.
                            if (size != 0) {
                                strings = parcel.createStringArray();
                                // Jumping to start plus size puts the position exactly at the next
                                // header, whatever createStringArray consumed; a field starting at
                                // position 100 with size 24 leaves the position at 124.
                                parcel.setDataPosition(start + size);
                                break;
                            } else {
                                strings = null;
                                break;
                            }

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new BytesStringsHolder(first, second, third, strings);
            }

            case 10: {
                // Type 10 maps id 2 to first, id 3 to text and id 4 to second, while the
                // constructor takes (first, second, text), so ids do not follow argument order.
                int first = 0;
                String text = null;
                int second = 0;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            first = ImageScaler.readIntField(parcel, header);
                            break;

                        case 3:
                            text = ImageScaler.readStringField(parcel, header);
                            break;

                        case 4:
                            second = ImageScaler.readIntField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new IntPairStringHolder(first, second, text);
            }

            case 11: {
                String second = null;
                String first = null;
                // A boxed Boolean keeps three states: null when field 3 is missing or has size 0,
                // otherwise true or false.
                Boolean flag = null;
                String third = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            first = ImageScaler.readStringField(parcel, header);
                            break;

                        case 3:
                            // Field 3 is read by hand rather than through readBooleanField so that
                            // a zero-size field can be told apart and yield null.
                            int size = ImageScaler.readFieldSize(parcel, header);
                            if (size != 0) {
                                // The nonzero size is checked against 4 before the raw int is
                                // read.
                                ImageScaler.checkSize(parcel, size, 4);
                                // Any nonzero int counts as true, so 1 and −1 both give true and
                                // only 0 gives false.
                                flag = parcel.readInt() != 0;
                                break;
                            } else {
                                flag = null;
                                break;
                            }

                        case 4:
                            second = ImageScaler.readStringField(parcel, header);
                            break;

                        case 5:
                            third = ImageScaler.readStringField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // The constructor order (first, flag, second, third) matches field ids 2, 3, 4, 5.
                return new NullableBooleanHolder(first, flag, second, third);
            }

            case 12: {
                // Type 12 is unframed: one int at the current position is the code handed to
                // EnumValue.fromCode.
                int code = parcel.readInt();
                try {
                    return EnumValue.fromCode(code);
                } catch (EnumValueException e) {
                    // An unknown code surfaces as a RuntimeException wrapping the
                    // EnumValueException, the same wrapper type that case 0 uses.
                    throw new RuntimeException(e);
                }
            }

            case 13: {
                byte[] first = null;
                byte[] second = null;
                byte[] third = null;
                // Type 13 keeps a long in field 1 and three byte arrays in fields 2 to 4; a
                // missing long stays 0.
                long value = 0;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            value = ImageScaler.readLongField(parcel, header);
                            break;

                        case 2:
                            first = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 3:
                            second = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 4:
                            third = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new LongBytesHolder(value, first, second, third);
            }

            case 14: {
                // Type 14 holds one list in field 1 whose elements are built by
                // LongBytesHolder.CREATOR; it stays null when the field is absent.
                ArrayList list = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            list = ImageScaler.readTypedList(parcel, header, LongBytesHolder.CREATOR);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new ObjectListHolder(list);
            }

            case 15: {
                // Type 15 runs the full field loop even though EmptyHolder is built without
                // arguments.
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Field 1 still goes through readBooleanField rather than skipField,
                            // so it is consumed the same way a boolean field is read elsewhere.
                            ImageScaler.readBooleanField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new EmptyHolder();
            }

            case 16: {
                // Type 16 is unframed like type 12, reading one int as the code for
                // CodeValue.fromCode.
                int code = parcel.readInt();
                try {
                    return CodeValue.fromCode(code);
                } catch (CodeValueException e) {
                    // Failures here surface as IllegalArgumentException, while types 0 and 12 use
                    // RuntimeException, so a caller catching IllegalArgumentException sees only
                    // this case.
                    throw new IllegalArgumentException(e);
                }
            }

            case 17: {
                // Type 17 recognises only field id 2; id 1 and all others are skipped, and text
                // stays null without field 2.
                String text = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            text = ImageScaler.readStringField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new StringHolder(text);
            }

            case 18: {
                // Type 18 is not framed: the constructor is given the parcel first, and the byte
                // read next becomes the flag, so that byte is expected right after whatever the
                // constructor consumes.
                ParcelableFlagHolder holder = new ParcelableFlagHolder(parcel);
                // Any nonzero byte sets the flag to true, and only 0 gives false.
                holder.flag = parcel.readByte() != 0;
                return holder;
            }

            case 19: {
                // Type 19 reads two ints from ids 1 and 2 and a platform Intent from id 3.
                Intent intent = null;
                int first = 0;
                int second = 0;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            first = ImageScaler.readIntField(parcel, header);
                            break;

                        case 2:
                            second = ImageScaler.readIntField(parcel, header);
                            break;

                        case 3:
                            // The Intent is rebuilt by the platform's Intent.CREATOR through the
                            // same typed-field helper used for the app's own classes.
                            intent = ImageScaler.readTypedField(parcel, header, Intent.CREATOR);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new IntentHolder(first, second, intent);
            }

            case 20: {
                String text = null;
                // Type 20 stores a string list in field 1 and a string in field 2.
                ArrayList<String> list = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int size = ImageScaler.readFieldSize(parcel, header);
                            int start = parcel.dataPosition();
                            // As in type 9, a size of 0 leaves the list null; otherwise the list
                            // is read and the position is moved to start plus size so the next
                            // header lines up.
                            if (size != 0) {
                                list = parcel.createStringArrayList();
                                parcel.setDataPosition(start + size);
                                break;
                            } else {
                                list = null;
                                break;
                            }

                        case 2:
                            text = ImageScaler.readStringField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new StringListHolder(list, text);
            }

            case 21: {
                // Type 21 dispatches with nested ifs rather than a switch, but the mapping is the
                // same kind: id 1 to code, id 2 to accountInfo, id 3 to statusInfo, anything else
                // skipped.
                StatusInfo statusInfo = null;
                AccountInfo accountInfo = null;
                int code = 0;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    // The same char cast as the switch-based cases, stored in an int so it can be
                    // compared in the if chain.
                    int field = (char) header;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ImageScaler.skipField(parcel, header);
                            } else {
                                statusInfo = ImageScaler.readTypedField(parcel, header, StatusInfo.CREATOR);
                            }
                        } else {
                            accountInfo = ImageScaler.readTypedField(parcel, header, AccountInfo.CREATOR);
                        }
                    } else {
                        code = ImageScaler.readIntField(parcel, header);
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new ResultHolder(code, accountInfo, statusInfo);
            }

            case 22: {
                // Type 22 mixes nested records, a string, two booleans and an int across field ids
                // 1 to 8.
                BytesStringFlagHolder bytesStringFlag = null;
                StringFlagHolder stringFlag = null;
                boolean secondFlag = false;
                int number = 0;
                boolean firstFlag = false;
                String text = null;
                FlagsRecord flagsRecord = null;
                SingleFlagHolder singleFlag = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            singleFlag = ImageScaler.readTypedField(parcel, header, SingleFlagHolder.CREATOR);
                            break;

                        case 2:
                            flagsRecord = ImageScaler.readTypedField(parcel, header, FlagsRecord.CREATOR);
                            break;

                        case 3:
                            text = ImageScaler.readStringField(parcel, header);
                            break;

                        case 4:
                            firstFlag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        case 5:
                            number = ImageScaler.readIntField(parcel, header);
                            break;

                        case 6:
                            bytesStringFlag = ImageScaler.readTypedField(parcel, header, BytesStringFlagHolder.CREATOR);
                            break;

                        case 7:
                            stringFlag = ImageScaler.readTypedField(parcel, header, StringFlagHolder.CREATOR);
                            break;

                        case 8:
                            secondFlag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // Arguments follow field ids 1 to 8 in order; firstFlag and secondFlag share a
                // type, so swapping them would compile and silently mix the values up.
                return new FullRecordHolder(singleFlag, flagsRecord, text, firstFlag, number, bytesStringFlag, stringFlag, secondFlag);
            }

            case 23: {
                // Type 23 wraps a single PendingIntent from field 1, rebuilt by the platform's
                // PendingIntent.CREATOR, and stays null when the field is missing.
                PendingIntent intent = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intent = ImageScaler.readTypedField(parcel, header, PendingIntent.CREATOR);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new PendingIntentHolder(intent);
            }

            case 24: {
                // Type 24 reads four strings from ids 1 to 4, a boolean from id 5 and an int from
                // id 6, passed in that same order.
                String first = null;
                String second = null;
                String third = null;
                String fourth = null;
                boolean flag = false;
                int number = 0;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            first = ImageScaler.readStringField(parcel, header);
                            break;

                        case 2:
                            second = ImageScaler.readStringField(parcel, header);
                            break;

                        case 3:
                            third = ImageScaler.readStringField(parcel, header);
                            break;

                        case 4:
                            fourth = ImageScaler.readStringField(parcel, header);
                            break;

                        case 5:
                            flag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        case 6:
                            number = ImageScaler.readIntField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new FourStringHolder(first, second, third, fourth, flag, number);
            }

            case 25: {
                // Type 25 interleaves three booleans and three strings with a string list in field
                // 6, and the constructor takes them in field-id order 1 to 7.
                String first = null;
                boolean firstFlag = false;
                String second = null;
                boolean secondFlag = false;
                String third = null;
                ArrayList<String> list = null;
                boolean thirdFlag = false;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstFlag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        case 2:
                            first = ImageScaler.readStringField(parcel, header);
                            break;

                        case 3:
                            second = ImageScaler.readStringField(parcel, header);
                            break;

                        case 4:
                            secondFlag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        case 5:
                            third = ImageScaler.readStringField(parcel, header);
                            break;

                        case 6:
                            // The list field uses the same size-and-reposition pattern as types 9
                            // and 20: zero size gives null, otherwise the position is set to start
                            // plus size after reading.
                            int size = ImageScaler.readFieldSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size != 0) {
                                list = parcel.createStringArrayList();
                                parcel.setDataPosition(start + size);
                                break;
                            } else {
                                list = null;
                                break;
                            }

                        case 7:
                            thirdFlag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new FlagsRecord(firstFlag, first, second, secondFlag, third, list, thirdFlag);
            }

            case 26: {
                // Type 26 uses an if chain: id 1 is the boolean, id 2 the string, and the rest are
                // skipped.
                boolean flag = false;
                String text = null;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    int field = (char) header;
                    if (field != 1) {
                        if (field != 2) {
                            ImageScaler.skipField(parcel, header);
                        } else {
                            text = ImageScaler.readStringField(parcel, header);
                        }
                    } else {
                        flag = ImageScaler.readBooleanField(parcel, header);
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // The constructor takes (text, flag), the reverse of the field ids 1 for flag and
                // 2 for text.
                return new StringFlagHolder(text, flag);
            }

            case 27: {
                // Type 27 keeps its byte array raw and passes it on directly, unlike types 6 and
                // 7, which wrap arrays with ByteArrayHolder.fromBytes.
                String text = null;
                byte[] array = null;
                boolean flag = false;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            flag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        case 2:
                            array = ImageScaler.readByteArrayField(parcel, header);
                            break;

                        case 3:
                            text = ImageScaler.readStringField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // Arguments follow field ids 1, 2, 3 as flag, array, text.
                return new BytesStringFlagHolder(flag, array, text);
            }

            case 28: {
                // Type 28 carries one boolean in field 1, defaulting to false.
                boolean flag = false;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            flag = ImageScaler.readBooleanField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                return new SingleFlagHolder(flag);
            }

            default: {
                // Every type number not matched above, including negatives, is parsed here as a
                // key holder, a string and an int from ids 1 to 3, matching the default of
                // newArray.
                KeyHolder keyHolder = null;
                String text = null;
                int number = 0;
                int end = ImageScaler.beginObject(parcel);
                int position = parcel.dataPosition();
                while (position < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            keyHolder = ImageScaler.readTypedField(parcel, header, KeyHolder.CREATOR);
                            break;

                        case 2:
                            text = ImageScaler.readStringField(parcel, header);
                            break;

                        case 3:
                            number = ImageScaler.readIntField(parcel, header);
                            break;

                        default:
                            ImageScaler.skipField(parcel, header);
                            break;
                    }
                    position = parcel.dataPosition();
                }
                ImageScaler.endObject(parcel, end);
                // A missing key holder or string stays null and a missing int stays 0 in the
                // result.
                return new KeyedHolder(keyHolder, text, number);
            }
        }
    }

}
