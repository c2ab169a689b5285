/*
 * Singleton DataStore that passes each save and load to Database, using the application context
 * from the first getInstance call that had a non-null context. The holder class creates the
 * instance lazily. Calls made before any context is stored pass null to Database.get.
 */
package app.stats.agent;

import android.content.Context;

import app.stats.agent.store.Database;
import app.stats.common.data.DataStore;

import org.json.JSONObject;

public class DataFacade implements DataStore {
    private static Context appContext;

    public static DataFacade getInstance(Context context) {
        // Only the first context is kept, and later ones are ignored.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        return SingletonHolder.INSTANCE;
    }

    private DataFacade() {
    }

    @Override
    public void saveAt(Object object, int position) {
        Database.get(appContext).saveAt(object, position);
    }

    @Override
    public void save(Object object) {
        Database.get(appContext).save(object);
    }

    @Override
    public JSONObject loadById(long id) {
        return Database.get(appContext).loadById(id);
    }

    private static class SingletonHolder {
        private static final DataFacade INSTANCE = new DataFacade();
    }
}
