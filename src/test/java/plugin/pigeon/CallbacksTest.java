/*
 * Unit tests for the router's single-method callbacks and static helpers, run on Robolectric so
 * that views, contexts and the main looper exist. Each test pins down which inputs the callbacks
 * accept, what they return and which inputs throw, including how task failures map onto Firestore
 * error codes.
 */
package plugin.pigeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.callback.CallbackHost;
import app.callback.ReferenceCallback;
import com.google.android.gms.internal.auth_api.zbad;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.installations.FirebaseInstallations;
import components.ComponentLookup;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rpc.CheckedStatusError;
import rpc.Status;
import rpc.StatusError;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    /**
     * One kind-0 router; JUnit makes a fresh test instance, and so a fresh router, for each test
     * method.
     */
    private final MessageRouter router = new MessageRouter(0);

    @Test
    public void callToTellsWhetherTheViewHoldsFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText focused = new EditText(activity);
        EditText other = new EditText(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(focused);
        layout.addView(other);
        activity.setContentView(layout);
        // Focus has to land on one of the two views, or both checks would answer the same.
        focused.requestFocus();
        assertTrue(router.callTo(focused));
        assertFalse(router.callTo(other));
        assertThrows(NullPointerException.class, () -> router.callTo(null));
    }

    @Test
    public void textHandlerTakesOnlyStringsOrNull() {
        router.onMessage("text");
        router.onMessage(null);
        // Any non-string message fails the cast, here an Integer.
        assertThrows(ClassCastException.class, () -> router.onMessage(42));
    }

    @Test
    public void factoryMakesANewInstallationsInstanceEachCall() {
        ComponentLookup container = new ComponentLookup() {};
        Object first = router.create(container);
        assertTrue(first instanceof FirebaseInstallations);
        // Each call gives a new object, not a cached one.
        assertNotSame(first, router.create(container));
    }

    @Test
    public void authClientGetsItsContextAndOwnOptions() {
        Context context = RuntimeEnvironment.getApplication();
        zbad client = router.createAuthClient(context);
        assertSame(context, client.getContext());
        // Each call builds its own options object, even for the same context.
        assertNotSame(client.getOptions(), router.createAuthClient(context).getOptions());
        assertThrows(NullPointerException.class, () -> router.createAuthClient(null));
    }

    @Test
    public void eventRepliesAreHandledForEachApi() {
        // Kind 0 and the three event kinds are expected to behave alike.
        for (int kind : new int[] {16, 17, 21, 0}) {
            MessageRouter events = new MessageRouter(kind);
            events.onEvent(Arrays.asList("code", "message", null));
            events.onEvent(Collections.singletonList(null));
            events.onEvent("not a list");
            // [null] and a non-list pass, but a list whose first element is null, or one with only
            // two elements, throws.
            assertThrows(NullPointerException.class, () -> events.onEvent(Arrays.asList(null, "message", null)));
            assertThrows(IndexOutOfBoundsException.class, () -> events.onEvent(Arrays.asList("code", "message")));
        }
    }

    private Task<Object> continued(Task<Object> task) {
        Task<Object> next = task.continueWith(router);
        // continueWith without an executor runs on the main thread, which Robolectric keeps paused
        // until idled.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /**
     * Returns the failure of a failing task run through the router, cast because every failure is
     * expected to come back as a Firestore exception.
     */
    private FirebaseFirestoreException failure(Exception cause) {
        return (FirebaseFirestoreException) continued(Tasks.forException(cause)).getException();
    }

    @Test
    public void continuationTurnsFailuresIntoFirestoreErrors() {
        Task<Object> success = continued(Tasks.forResult(null));
        assertTrue(success.isSuccessful());
        assertNull(success.getResult());
        // Status codes map by position in the Code list: 5 is NOT_FOUND and 7 is
        // PERMISSION_DENIED, for unchecked and checked status errors alike.
        assertEquals(FirebaseFirestoreException.Code.NOT_FOUND, failure(new StatusError(new Status(5, "missing"))).getCode());
        assertEquals(FirebaseFirestoreException.Code.PERMISSION_DENIED, failure(new CheckedStatusError(new Status(7, "denied"))).getCode());
        FirebaseFirestoreException aborted = new FirebaseFirestoreException("aborted", FirebaseFirestoreException.Code.ABORTED, null);
        // An exception that is already a Firestore one comes back as the very same object.
        assertSame(aborted, failure(aborted));
        IllegalStateException broken = new IllegalStateException("broken");
        // Anything else becomes UNKNOWN, keeping the original as its cause and its message.
        FirebaseFirestoreException unknown = failure(broken);
        assertEquals(FirebaseFirestoreException.Code.UNKNOWN, unknown.getCode());
        assertSame(broken, unknown.getCause());
        assertEquals("broken", unknown.getMessage());
    }

    @Test
    public void helpers() {
        assertEquals(1, MessageRouter.toSign(1));
        assertEquals(-1, MessageRouter.toSign(2));
        // Only 1 and 2 have a sign; 3 throws NullPointerException.
        assertThrows(NullPointerException.class, () -> MessageRouter.toSign(3));
        assertEquals("abcd", MessageRouter.concat("ab", "cd"));
        // Passes if it returns without throwing.
        MessageRouter.reportChannelError("channel-error", "unreachable", "");
    }

    @Test
    public void listenerNeedsItsOwnerOnlyWhenHandling() {
        new ReferenceCallback(new CallbackHost() {}).handle(null, null);
        // Construction with a null owner succeeds; only handle then throws NullPointerException.
        ReferenceCallback orphan = new ReferenceCallback(null);
        assertThrows(NullPointerException.class, () -> orphan.handle(null, null));
    }
}
