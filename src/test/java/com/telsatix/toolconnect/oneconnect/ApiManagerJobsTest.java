package com.telsatix.toolconnect.oneconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telsatix.toolconnect.ToolConnectApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.SimulatedCloud;
import unnamed.AccountRepository;
import unnamed.ToolConnectClientWrapper;
import unnamed.ToolConnectComponent;
import unnamed.ToolDevice;

/** OneConnectApiManager as the app's DI graph builds it, signed in through the app's account, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerJobsTest {
    private static final String MAC = "AA:BB:CC:00:06:11";
    private final Application app = RuntimeEnvironment.getApplication();
    private static SimulatedCloud cloud;
    private ToolConnectComponent component;

    /** The setting is in place before the app starts, as the app reads it when it builds its cloud client. */
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = SimulatedCloud.start();
        System.setProperty(ToolConnectClientWrapper.ENDPOINT_PROPERTY, cloud.url());
    }

    @Before
    public void setUp() {
        component = (ToolConnectComponent) ToolConnectApplication.getServiceClient(app);
    }

    @AfterClass
    public static void stopCloud() {
        System.clearProperty(ToolConnectClientWrapper.ENDPOINT_PROPERTY);
        cloud.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> listThings(OneConnectApiManager manager) throws Exception {
        List<List<String>> answer = new ArrayList<>();
        manager.getThingList((status, things) -> answer.add(status ? things : null));
        idleUntil(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void aSignedInManagerCreatesListsAndUpdatesTheShadowOfATool() throws Exception {
        AccountRepository account = component.sessionProvider.get();
        Boolean[] signedUp = new Boolean[1];
        account.signUp("Ann", "Lee", "5550100", "ann@example.com", "Secret123", "phone-1", "en_US",
                (success, message, error) -> signedUp[0] = success);
        idleUntil(() -> signedUp[0] != null);
        assertTrue(signedUp[0]);

        OneConnectApiManager manager = component.apiManagerProvider.get();
        assertTrue(listThings(manager).isEmpty());

        ToolDevice battery = new ToolDevice();
        battery.setMacAddress(MAC);
        battery.setName("Battery 1");
        battery.setModelNumber("DCB205");
        battery.setProductType(16654337);
        battery.setFirstPairDate("11/14/23");
        battery.setLastSeen("11-14-23 9:30 AM");
        List<Integer> answers = new ArrayList<>();
        manager.createThing(battery, (status, code) -> answers.add(status ? code : -code));
        idleUntil(() -> answers.size() == 1);
        assertEquals(200, (int) answers.get(0));
        assertEquals(List.of(MAC), listThings(manager));

        battery.setLoanName("Bob");
        battery.setLoanStartDate(1_700_000_000L);
        battery.setLoanEndDate(1_700_086_400L);
        manager.sendThingToIOT(battery, (status, code) -> answers.add(status ? code : -code));

        // listed again, the tool is rebuilt in the app's store from the shadow the cloud keeps
        idleUntil(() -> {
            try {
                assertEquals(List.of(MAC), listThings(manager));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "Bob".equals(component.storeProvider.get().getDevice(MAC).getLoanName());
        });
        ToolDevice stored = component.storeProvider.get().getDevice(MAC);
        assertNotSame(battery, stored);
        assertEquals(1_700_086_400L, stored.getEndDate());
    }
}
