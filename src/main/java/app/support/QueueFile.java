package app.support;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entries kept in a file, each as a 4-byte length and its bytes, oldest first, so they outlive
 * the process. Each change writes a new file and renames it over the old one.
 */
final class QueueFile {
    private final File file;
    private final List<byte[]> entries = new ArrayList<>();

    private QueueFile(File file) throws IOException {
        this.file = file;
        if (!file.exists()) return;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                byte[] entry = new byte[in.readInt()];
                in.readFully(entry);
                entries.add(entry);
            }
        } catch (EOFException end) {
            // End of the file.
        }
    }

    int size() {
        return entries.size();
    }

    byte[] peek() {
        return entries.isEmpty() ? null : entries.get(0);
    }

    void add(byte[] data, int offset, int count) throws IOException {
        entries.add(Arrays.copyOfRange(data, offset, offset + count));
        write();
    }

    void remove(int n) throws IOException {
        entries.subList(0, n).clear();
        write();
    }

    private void write() throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            for (byte[] entry : entries) {
                out.writeInt(entry.length);
                out.write(entry);
            }
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot replace " + file);
    }

    static class Builder {
        private final File file;

        Builder(File file) {
            this.file = file;
        }

        QueueFile build() throws IOException {
            return new QueueFile(file);
        }
    }
}
