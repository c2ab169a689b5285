/*
 * Bounded FIFO queue of strings kept in a QueueFile in the app's files directory. add encodes each
 * string and appends its bytes, dropping the oldest entry once the count reaches maxSize. peek
 * decodes the head as UTF-8 and remove drops it. Every public operation locks the instance, which
 * also guards the one reused buffer.
 */
package app.support;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class FileObjectQueue implements ObjectQueue {
    private static final Logger LOG = Logger.getLogger(FileObjectQueue.class.getSimpleName());

    private final QueueFile queueFile;
    /**
     * Shared by all add calls, and touched only while add holds the instance lock.
     */
    private final ExposedByteArrayOutputStream buffer = new ExposedByteArrayOutputStream();
    private final int maxSize;

    FileObjectQueue(QueueFile queueFile, int maxSize) {
        this.queueFile = queueFile;
        this.maxSize = maxSize;
    }

    static FileObjectQueue create(Context context, String filename, int maxSize) throws IOException {
        File queueFile = new File(context.getFilesDir(), filename);
        // An existing file is only logged, and it is handed to the builder either way.
        if (queueFile.exists()) {
            LOG.info("FYI - file %s already exists, will reuse.", queueFile.getName());
        }
        return new FileObjectQueue(new QueueFile.Builder(queueFile).build(), maxSize);
    }

    synchronized int size() throws IOException {
        return queueFile.size();
    }

    @Override
    public synchronized String peek() throws IOException {
        byte[] bytes = queueFile.peek();
        if (bytes == null) return null;
        return new String(bytes, "UTF-8");
    }

    @Override
    public synchronized void remove() throws IOException {
        removeCount(1);
    }

    synchronized boolean isEmpty() throws IOException {
        return size() == 0;
    }

    @Override
    public synchronized void add(String entry) throws IOException {
        if (Utils.isEmpty(entry)) return;
        // Drop the oldest entry once the queue is full
        if (queueFile.size() >= maxSize)
            queueFile.remove(1);

        buffer.reset();
        OutputStreamWriter writer = new OutputStreamWriter(buffer);
        writer.write(entry);
        // Closing flushes the writer's encoder into buffer, and without it buffer.size() could
        // leave out the last bytes.
        writer.close();

        // Only the first size() bytes of the exposed array belong to this entry.
        queueFile.add(buffer.getBuffer(), 0, buffer.size());
    }

    synchronized void removeCount(int n) throws IOException {
        // Asking for more entries than are stored removes none, and n equal to the size empties
        // the queue.
        if (n > size()) return;
        queueFile.remove(n);
    }

    private static class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
        public ExposedByteArrayOutputStream() {
        }

        // Returns the internal buffer without copying it
        public byte[] getBuffer() {
            return buf;
        }
    }
}
