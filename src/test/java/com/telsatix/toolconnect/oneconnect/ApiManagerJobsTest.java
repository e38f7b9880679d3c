/*
 * Drives OneConnectApiManager as the app's component supplies it: signs up through
 * AccountRepository, then creates a battery thing, lists it, sends loan fields to it and waits
 * until listing again rebuilds the stored device with the loan. Every call answers through a
 * callback that writes into a list or array, which waitFor polls. The manager is taken from its
 * provider only after sign-up has reported success.
 */
package com.telsatix.toolconnect.oneconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telsatix.toolconnect.AppDriver;
import com.telsatix.toolconnect.ToolConnectApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountRepository;
import unnamed.ToolConnectComponent;
import unnamed.ToolDevice;

/** OneConnectApiManager as the app's DI graph builds it, signed in through the app's account, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerJobsTest extends AppDriver {
    /**
     * The battery's address; listing returns it as the thing's entry, and the store is looked up
     * by it.
     */
    private static final String MAC = "AA:BB:CC:00:06:11";
    private final Application app = RuntimeEnvironment.getApplication();
    private ToolConnectComponent component;

    @Before
    public void setUp() {
        // The component's providers supply the account, the manager and the store used below.
        component = (ToolConnectComponent) ToolConnectApplication.getServiceClient(app);
    }

    /**
     * Returns the first answer: the things on success or null on failure, so a failed listing
     * shows up in the caller as a NullPointerException or a mismatch.
     */
    private static List<String> listThings(OneConnectApiManager manager) throws Exception {
        List<List<String>> answer = new ArrayList<>();
        manager.getThingList((status, things) -> answer.add(status ? things : null));
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void aSignedInManagerCreatesListsAndUpdatesTheShadowOfATool() throws Exception {
        AccountRepository account = component.sessionProvider.get();
        // Null means no answer yet; the one-element array lets the callback lambda write the
        // result.
        Boolean[] signedUp = new Boolean[1];
        account.signUp("Ann", "Lee", "5550100", "ann@example.com", "Secret123", "phone-1", "en_US",
                (success, message, error) -> signedUp[0] = success);
        waitFor(() -> signedUp[0] != null);
        assertTrue(signedUp[0]);

        OneConnectApiManager manager = component.apiManagerProvider.get();
        // An empty list rather than null shows that listing succeeded for a new account with no
        // things.
        assertTrue(listThings(manager).isEmpty());

        ToolDevice battery = new ToolDevice();
        battery.setMacAddress(MAC);
        battery.setName("Battery 1");
        battery.setModelNumber("DCB205");
        battery.setProductType(16654337);
        battery.setFirstPairDate("11/14/23");
        battery.setLastSeen("11-14-23 9:30 AM");
        List<Integer> answers = new ArrayList<>();
        // Records a success as its code and a failure as the negated code, so 200 is a success and
        // a failed 403 is stored as -403.
        manager.createThing(battery, (status, code) -> answers.add(status ? code : -code));
        waitFor(() -> answers.size() == 1);
        assertEquals(200, (int) answers.get(0));
        assertEquals(List.of(MAC), listThings(manager));

        battery.setLoanName("Bob");
        // The end date is 86_400 after the start, one day in seconds.
        battery.setLoanStartDate(1_700_000_000L);
        battery.setLoanEndDate(1_700_086_400L);
        // The answer is appended to answers but not awaited; the polling below is what shows that
        // the update landed.
        manager.sendThingToIOT(battery, (status, code) -> answers.add(status ? code : -code));

        // listed again, the tool is rebuilt in the app's store from the shadow the cloud keeps
        waitFor(() -> {
            try {
                assertEquals(List.of(MAC), listThings(manager));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "Bob".equals(component.storeProvider.get().getDevice(MAC).getLoanName());
        });
        ToolDevice stored = component.storeProvider.get().getDevice(MAC);
        // The stored device is a different object from the one sent, rebuilt from the cloud's data
        // rather than kept from the create call.
        assertNotSame(battery, stored);
        // The end date survives the round trip through the cloud unchanged.
        assertEquals(1_700_086_400L, stored.getEndDate());
    }
}
