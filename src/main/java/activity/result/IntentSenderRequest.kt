/*
 * Carries an IntentSender, an optional Intent, launch flags and a flags mask across a Parcel. The
 * values are written in a fixed order: sender, intent, flags, then mask. Any reader must read them
 * back in that same order.
 */
package activity.result

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.b_2

/**
 * Parcelable request to launch an [IntentSender].
 */
class IntentSenderRequest(
    /** IntentSender to launch  */
    val intentSender: IntentSender,
    val intent: Intent?,
    val flags: Int,
    val flagsMask: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(intent, flags)
        // this.flags is the stored launch flags, not the writeToParcel parameter of the same name
        // that shadows it.
        dest.writeInt(this.flags)
        dest.writeInt(flagsMask)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> = b_2(8)
    }
}
