/*
 * Request parameters holding the session uuid from ApiSession and the given email.
 */
package app.ad.support;

import java.util.HashMap;

final class EmailParams extends HashMap<String, String> {
    final String email;

    EmailParams(String email) {
        this.email = email;
        put("uuid", ApiSession.getUuid());
        put("email", email);
    }
}
