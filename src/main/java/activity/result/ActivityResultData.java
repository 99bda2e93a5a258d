/*
 * Holds an activity's result code and optional result Intent, and moves them through a Parcel so
 * the registry can store undelivered results in its Bundle and read them back later.
 */
package activity.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResultData implements Parcelable {
    public static final Parcelable.Creator<ActivityResultData> CREATOR = new androidx.fragment.app.b_2(7);
    public final Intent data;
    public final int resultCode;

    /**
     * Either argument may be null or any code; a null data is recorded by writeToParcel as a 0
     * presence flag.
     */
    public ActivityResultData(final Intent data, final int resultCode) {
        super();
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String name;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ActivityResult{resultCode=");
        int i = this.resultCode;
        // Only -1 and 0 get names (RESULT_OK and RESULT_CANCELED); a code of 5 gives
        // "ActivityResult{resultCode=5, data=null}" when data is null.
        if (i != -1) {
            if (i != 0) {
                name = String.valueOf(i);
            } else {
                name = "RESULT_CANCELED";
            }
        } else {
            name = "RESULT_OK";
        }
        stringBuilder.append(name);
        stringBuilder.append(", data=");
        stringBuilder.append(this.data);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        int i;
        // The layout is the code, then a 0/1 presence flag, then the Intent only when the flag is
        // 1.
        dest.writeInt(this.resultCode);
        if (this.data == null) {
            i = 0;
        } else {
            i = 1;
        }
        dest.writeInt(i);
        Intent intent = this.data;
        if (intent != null) {
            intent.writeToParcel(dest, flags);
        }
    }

    /**
     * Must read in the same order writeToParcel writes; reading the Intent without checking the
     * flag would misread everything after it.
     */
    public ActivityResultData(Parcel parcel) {
        super();
        this.resultCode = parcel.readInt();
        if (parcel.readInt() != 0) {
            this.data = Intent.CREATOR.createFromParcel(parcel);
        } else {
            this.data = null;
        }
    }
}
