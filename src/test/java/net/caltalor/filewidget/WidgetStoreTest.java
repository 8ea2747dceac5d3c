/*
 * Checks how WidgetStore keeps each widget's settings: the widget read first becomes master,
 * deleting a config hands master to the next widget read and clears only the deleted widget's
 * values, and the setup flag falls back to whether a path is stored.
 */
package net.caltalor.filewidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.caltalor.filewidget.HomeScreen.app;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetStoreTest {

    @Test
    public void firstReadClaimsMasterAndDeleteConfigFreesItAndOnlyItsOwnKeys() {
        WidgetStore store = AppFactory.createWidgetStore(app());
        // Ids 1 and 12 are chosen so that one id's digits start the other's.
        for (int id : new int[] {1, 12}) {
            WidgetConfig config = store.getConfig(id);
            config.setPath("/sd/" + id);
            config.setPage(3);
            config.setSetupComplete(true);
            store.saveConfig(config);
            store.saveViewSignature(id, "sig" + id);
            store.incrementViewRevision(id);
        }
        assertTrue(store.getConfig(1).isMaster());
        assertFalse(store.getConfig(12).isMaster());
        // Id 2 was never saved, so deleting it leaves master with widget 1.
        store.deleteConfig(store.getConfig(2));
        assertFalse(store.getConfig(12).isMaster());

        store.deleteConfig(store.getConfig(1));
        WidgetConfig twelve = store.getConfig(12);
        assertTrue(twelve.isMaster());
        assertEquals("/sd/12", twelve.getPath());
        assertEquals(3, twelve.getPage());
        assertTrue(twelve.isSetupComplete());
        assertEquals("sig12", store.getViewSignature(12));
        // One increment from the default 0 gives 1.
        assertEquals(1, store.getViewRevision(12));
        WidgetConfig one = store.getConfig(1);
        assertFalse(one.isMaster() || one.isSetupComplete());
        assertNull(store.getViewSignature(1));
        assertEquals(0, store.getViewRevision(1));
    }

    @Test
    public void setupFlagFallsBackToHavingAPath() {
        WidgetStore store = AppFactory.createWidgetStore(app());
        assertFalse(store.getConfig(3).isSetupComplete());
        // Writing the path key directly stores no setup flag, so the next read has only the path
        // to go by.
        app().getSharedPreferences("widgets", 0).edit().putString("widget3_path", "/sd/a").commit();
        WidgetConfig config = store.getConfig(3);
        assertTrue(config.isSetupComplete());
        config.setSetupComplete(false);
        // Saving an explicit false outweighs the fallback, even though the path is still stored.
        store.saveConfig(config);
        assertFalse(store.getConfig(3).isSetupComplete());
    }
}
