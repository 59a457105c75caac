/*
 * Service side of a Binder interface: it registers itself under a descriptor and passes every
 * transaction it does not finish to onInternalTransact, which subclasses override.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(final int method, final Parcel request, final Parcel reply, final int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are reserved ones that Binder tries first. Lower codes
        // must carry the matching interface token, or enforceInterface throws.
        if (method > LAST_CALL_TRANSACTION) {
            if(super.onTransact(method, request, reply, flags)) {
                return true;
            }
        } else {
            request.enforceInterface(getInterfaceDescriptor());
        }
        return onInternalTransact(method, request, reply, flags);
    }

    protected boolean onInternalTransact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
