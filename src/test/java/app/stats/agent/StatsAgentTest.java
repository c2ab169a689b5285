package app.stats.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.stats.agent.store.Storage;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsAgentTest {

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** As a new process sees it: nothing loaded yet. */
    private static void newProcess() throws Exception {
        reset(Storage.class, "instance", null);
        reset(Config.class, "cachedDeviceId", null);
        reset(Config.class, "sessionCount", 0);
    }

    @Test
    public void configKeepsDeviceIdAndCountsSessions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        newProcess();
        context.getSharedPreferences("app_stats", Context.MODE_PRIVATE).edit().putInt("session_count", 4).commit();
        String id = Config.getDeviceId(context);
        assertFalse(id.isEmpty());
        assertEquals(5, Config.getSessionCount(context));
        assertEquals(5, Config.getSessionCount(context));
        newProcess();
        assertEquals(id, Config.getDeviceId(context));
        assertEquals(6, Config.getSessionCount(context));
        assertEquals(System.getProperty("http.agent"), Config.getUserAgent(context));
    }

    @Test
    public void dataFacadeSavesAndLoadsById() throws Exception {
        DataFacade store = DataFacade.getInstance(RuntimeEnvironment.getApplication());
        store.saveAt(Collections.singletonMap("k", "v"), 900001);
        assertEquals("v", store.loadById(900001).getString("k"));
        store.saveAt("{\"k\":\"w\"}", 900001);
        assertEquals("w", store.loadById(900001).getString("k"));
        store.save(new JSONObject().put("k", "next"));
        assertEquals("next", store.loadById(900002).getString("k"));
        assertNull(store.loadById(900003));
    }
}
