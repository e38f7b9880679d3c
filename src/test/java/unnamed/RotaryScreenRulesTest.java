/*
 * Checks two rules behind the rotary laser screens: EditNameDialog's checks on a new tool name,
 * and DeviceTasks holding the service connector while a laser command runs. The dialog reports
 * each outcome to its listener as a name and a flag. The connector is a dynamic proxy that counts
 * open external operations, so the count shows when each command takes and releases it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the rotary laser screens rest on: renaming a tool, and holding the connector during laser commands. */
@RunWith(RobolectricTestRunner.class)
public class RotaryScreenRulesTest {

    @Test
    public void aNewToolNameMustBeGivenAndNotBeAnotherToolsAndIsSavedOnlyAfterOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolDevice other = new ToolDevice();
        other.setName("Crane laser");
        // Each listener call appends "name/flag", recording both order and outcome.
        List<String> results = new ArrayList<>();
        EditNameDialog dialog = EditNameDialog.newInstance("Edit tool name",
                (name, overwrite) -> results.add(name + "/" + overwrite), "Site laser", Arrays.asList(other));
        // The positive click listener only dismisses the dialog.
        dialog.setPositiveClickListener(v -> dialog.dismiss());
        dialog.show(activity.getFragmentManager(), "Edit_Tool_Name");
        activity.getFragmentManager().executePendingTransactions();
        EditText field = dialog.getView().findViewById(R.id.edit_name_field);
        // The field opens holding the current name.
        assertEquals("Site laser", field.getText().toString());

        // Blank text and another tool's name in different case both set an error and report
        // nothing, so whitespace alone counts as no name and names are compared ignoring case.
        field.setText("  ");
        dialog.getView().findViewById(R.id.edit_name_ok).performClick();
        assertNotNull(field.getError());
        field.setText("crane LASER");
        dialog.getView().findViewById(R.id.edit_name_ok).performClick();
        assertNotNull(field.getError());
        assertTrue(results.isEmpty());

        // A valid name with a trailing space is reported trimmed, with the flag true, once the
        // looper runs.
        field.setText("Level laser ");
        dialog.getView().findViewById(R.id.edit_name_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Level laser/true"), results);

        // cancelled: the text comes back, not to be saved
        EditNameDialog again = EditNameDialog.newInstance("Edit tool name",
                (name, overwrite) -> results.add(name + "/" + overwrite), "Level laser", Arrays.asList(other));
        again.show(activity.getFragmentManager(), "Edit_Tool_Name");
        activity.getFragmentManager().executePendingTransactions();
        ((EditText) again.getView().findViewById(R.id.edit_name_field)).setText("Other name");
        // Cancel still reports, with the edited text and the flag false, so the listener must
        // check the flag before saving.
        again.getView().findViewById(R.id.edit_name_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Other name/false", results.get(1));
    }

    @Test
    public void theConnectorIsHeldUntilALaserCommandEndsWhateverItsOutcome() throws Exception {
        // A one-element array so the proxy's handler can change the count.
        int[] held = {0};
        ServiceConnector connector = (ServiceConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServiceConnector.class}, (proxy, method, args) -> {
                    // executeExternalOperation raises the count and returns a notifier that lowers
                    // it; every other proxy method returns null.
                    if (method.getName().equals("executeExternalOperation")) {
                        held[0]++;
                        return (ServiceConnector.ExternalOperationCompleteNotifier) () -> held[0]--;
                    }
                    return null;
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SettableFuture<Object> command = SettableFuture.create();
        // run takes a supplier of a future and execute takes a FutureWrapper around one; each
        // opens an operation, giving a count of 2 once the looper is idled.
        FluentFuture<Object> run = DeviceTasks.run(connector, activity, () -> command);
        SettableFuture<Object> failing = SettableFuture.create();
        DeviceTasks.execute(connector, activity, new FutureWrapper(failing));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, held[0]);

        // Success and failure both close their operation, bringing the count back to 0, and run's
        // future is then done.
        command.set("done");
        failing.setException(new RuntimeException("no answer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, held[0]);
        assertTrue(run.isDone());

        // a task that throws instead of answering ends at once, as a failure
        FluentFuture<Object> thrown = DeviceTasks.run(connector, activity, () -> {
            throw new IllegalStateException("no laser");
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, held[0]);
        try {
            thrown.get();
            fail("the task's exception is the outcome");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
