package app.support;

import java.io.IOException;

/**
 * A queue of String entries, oldest first.
 */
interface ObjectQueue {
    void add(String entry) throws IOException;

    String peek() throws IOException;

    void remove() throws IOException;
}
