/*
 * Checks AdLoader.load under Robolectric. With no ad served, a valid call reports no fill through
 * onAdFailedToLoad, posted to the main looper rather than run before load returns. A null ad unit
 * id or callback throws NullPointerException with a fixed message, and a call from another thread
 * throws IllegalStateException.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadAnswersNoFillOnTheMainThreadAfterReturning() {
        AtomicReference<LoadAdError> failure = new AtomicReference<>();
        AdLoader.load(context, "unit", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                failure.set(loadAdError);
            }
        });
        assertNull(failure.get());
        // Running the main looper's pending tasks delivers the posted failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoadAdError.ERROR_CODE_NO_FILL, failure.get().getCode());
    }

    @Test
    public void badArgumentsFailBeforeAnyLoad() {
        // An empty subclass is enough where only a non-null callback is needed.
        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
        };
        AdRequest request = new AdRequest.Builder().build();
        // Every other argument stays valid, so the message shows which null was caught.
        NullPointerException e = assertThrows(NullPointerException.class, () -> AdLoader.load(context, null, request, callback));
        assertEquals("AdUnitId cannot be null.", e.getMessage());
        e = assertThrows(NullPointerException.class, () -> AdLoader.load(context, "unit", request, null));
        assertEquals("LoadCallback cannot be null.", e.getMessage());
    }

    @Test
    public void loadOffTheMainThreadIsRefused() throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // The throwable is kept because an exception on the worker would not fail the test; join
        // makes it visible before the check.
        Thread worker = new Thread(() -> {
            try {
                AdLoader.load(context, "unit", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                });
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        worker.join();
        assertEquals(IllegalStateException.class, thrown.get().getClass());
    }
}
