package app.stats.common.data;

import org.json.JSONObject;

/**
 * Keeps objects as JSON and gives them back by id.
 */
public interface DataStore {
    void saveAt(Object object, int position);

    void save(Object object);

    JSONObject loadById(long id);
}
