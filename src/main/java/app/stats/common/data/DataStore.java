package app.stats.common.data;

import org.json.JSONObject;

/**
 * Keeps objects as JSON and gives them back by id.
 */
public interface DataStore {
    void saveAt(Object i, int position);

    void save(Object i);

    JSONObject loadById(long id);
}
