/*
 * Initialises PbPlatMainController with a bare Application, points it at pbres/public/conf and
 * starts the modules. It then looks up each service by name through queryModule, which fills a
 * PbModuleObject holder instead of returning the service. Services of known classes are checked by
 * type; the Information and SelfStock modules are only checked for presence. An unknown name must
 * return -1 and clear the holder.
 */
package com.galrero.platform;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.generalmodule.PbGeneralService;
import com.galrero.hqunit.PbHQService;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.updatemodule.PbUpdateService;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start: the platform starts the modules, and their services can be found by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module layer runs without the app's UI
public class PbPlatformStartTest {

    /**
     * Returns null for an unknown name, because queryModule clears the holder, as the last
     * assertions show.
     */
    private static Object query(String name) {
        PbModuleObject holder = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(name, 0, holder);
        return holder.mModuleObj;
    }

    @Test
    public void startModuleRegistersTheServices() {
        PbPlatMainController platform = PbPlatMainController.getInstance();
        platform.initialize(RuntimeEnvironment.getApplication());
        platform.setModuleConfPath("pbres/public/conf");
        platform.startModule();

        assertTrue(query("PbModuleHQ") instanceof PbHQService);
        assertTrue(query("PbModuleTrade") instanceof PbTradeRequestService);
        assertTrue(query("PbModuleTradeSpeed") instanceof PbTradeSpeedService);
        assertTrue(query("PbModulePBGP") instanceof PbGeneralService);
        assertTrue(query("PbModuleYunTZ") instanceof PbYunTZRequestService);
        assertTrue(query("PbModuleUpgrade") instanceof PbUpdateService);
        assertTrue(query("PbModuleInformation") != null);
        assertTrue(query("PbModuleSelfStock") != null);

        PbModuleObject unknown = new PbModuleObject();
        // The holder is pre-filled so the test can show that a failed lookup resets mModuleObj to
        // null rather than leaving the old value.
        unknown.mModuleObj = "stale";
        assertEquals(-1, platform.queryModule("PbModuleNone", 0, unknown));
        assertNull(unknown.mModuleObj);
    }
}
