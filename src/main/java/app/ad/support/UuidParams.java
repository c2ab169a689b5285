/*
 * Parameter map holding only the session uuid, read from ApiSession at construction.
 */
package app.ad.support;

import java.util.HashMap;

final class UuidParams extends HashMap<String, String> {
    UuidParams() {
        put("uuid", ApiSession.getUuid());
    }
}
