/*
 * Builds a minimal echo pair on BinderStub and BinderProxy. The proxy writes one string after the
 * header from newRequestParcel and sends it with transactAndRead or sendOneway, and the stub
 * records the method code and string it receives. The tests check that both calls deliver code and
 * data, and that a proxy with another token is refused with SecurityException before
 * onInternalTransact runs.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {
    private static final String TOKEN = "app.ipc.IEcho";

    static class EchoStub extends BinderStub {
        int lastCode;
        String lastText;

        EchoStub() {
            super(TOKEN);
        }

        @Override
        protected boolean onInternalTransact(int code, Parcel data, Parcel reply, int flags) {
            lastCode = code;
            lastText = data.readString();
            // Guarded so that a call passing no reply parcel does not fail here.
            if (reply != null) reply.writeNoException();
            return true;
        }
    }

    static class EchoProxy extends BinderProxy {
        /**
         * The token is a parameter so a test can give the proxy one that differs from the stub's.
         */
        EchoProxy(EchoStub stub, String token) {
            super(stub, token);
        }

        void call(int method, String text) throws RemoteException {
            Parcel request = newRequestParcel();
            request.writeString(text);
            transactAndRead(method, request);
        }

        void post(int method, String text) {
            Parcel request = newRequestParcel();
            request.writeString(text);
            sendOneway(method, request);
        }
    }

    @Test
    public void requestCarriesTokenAndDataToTheStub() throws RemoteException {
        EchoStub stub = new EchoStub();
        new EchoProxy(stub, TOKEN).call(5, "ciao");
        assertEquals(5, stub.lastCode);
        assertEquals("ciao", stub.lastText);
    }

    @Test
    public void onewayCallKeepsItsMethodCode() {
        EchoStub stub = new EchoStub();
        new EchoProxy(stub, TOKEN).post(7, "gatto");
        assertEquals(7, stub.lastCode);
        assertEquals("gatto", stub.lastText);
    }

    @Test
    public void stubRefusesARequestWithAnotherToken() {
        EchoStub stub = new EchoStub();
        assertThrows(SecurityException.class, () -> new EchoProxy(stub, "app.ipc.IOther").call(5, "ciao"));
        assertEquals(null, stub.lastText);
    }
}
