/*
 * Binder endpoint for IFido2AppCallbacks. On code 1 it reads an optional Status and an optional
 * PendingIntent, then passes both, with the callbacks from the constructor, to v_2.t0.
 */
package app.fido;

import android.app.PendingIntent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import g0.e_2;

import h6.k_2;

import tasks.d_2;

import n2.v_2;

public final class Fido2CallbacksStub extends Binder implements IInterface {
    public final d_2 callbacks;

    public Fido2CallbacksStub(d_2 source) {
        super();
        this.callbacks = source;
        this.attachInterface(this, "com.google.android.gms.fido.fido2.internal.regular.IFido2AppCallbacks");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 0xFFFFFF are Binder system codes and go to the superclass. Other codes must
        // carry the interface token, or enforceInterface throws.
        if(code > 0xFFFFFF) {
            if(super.onTransact(code, data, reply, flags)) {
                return true;
            }
        }
        else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        if(code == 1) {
            int ignored = k_2.a;
            // Each parcelable is preceded by an int: 0 means null, and any other value means one
            // follows.
            Status status = (data.readInt() != 0 ? ((Status)Status.CREATOR.createFromParcel(data)) : null);
            PendingIntent pendingIntent = (data.readInt() != 0 ? ((PendingIntent)PendingIntent.CREATOR.createFromParcel(data)) : null);
            // Bytes left after both reads mean the sender wrote more than this side reads, so the
            // call fails instead of ignoring them.
            int unreadSize = data.dataAvail();
            if(unreadSize > 0) {
                throw new BadParcelableException(e_2.i(unreadSize, "Parcel data not fully consumed, unread size: "));
            }
            v_2.t0(status, pendingIntent, this.callbacks);
            return true;
        }
        return false;
    }
}
