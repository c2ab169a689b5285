package app.support;

import java.util.HashMap;

/**
 * The parameters of one request, sent as its query.
 */
class ParamMap extends HashMap<String, String> {
}
