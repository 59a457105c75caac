/*
 * Client side of a Binder interface. It wraps a remote IBinder and its descriptor and hands out
 * request parcels that already carry the interface token. It sends them either one-way or as a
 * blocking call whose reply is checked for a remote exception. Both send paths recycle the
 * request, so a parcel must not be reused after it is sent.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    protected final void sendOneway(final int method, final Parcel request) {
        try {
            this.remote.transact(method,  request, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // rethrow lets the checked RemoteException leave a method that does not declare it;
            // the returned type only lets the call follow throw.
            throw BinderProxy.<RuntimeException>rethrow(e);
        } finally {
            request.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transactAndRead(final int method, final Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(method,  request,  reply,  0);
            // readException rethrows an exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
