package dev.ralvara.store;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The counters: each key holds a live {count, window start in ms}. The file has one line a key,
 * "key TAB count TAB start"; the numbers are read from the right, so the key may hold any text.
 */
public final class DataStore {

    private final File file;
    private final Logger logger;
    /**
     * Insertion order is kept, so save() writes keys in the order they first appeared.
     */
    private final Map<String, long[]> entries = new LinkedHashMap<>();
    private boolean dirty;

    public DataStore(File file, Logger logger) {
        this.file = file;
        this.logger = logger;
    }

    /** The live entry, created on first use with a window that starts now. */
    public long[] entry(String key) {
        // The array is the live entry. Callers change it in place and must call markDirty(), or
        // save() skips the change.
        return entries.computeIfAbsent(key, k -> new long[] {0L, System.currentTimeMillis()});
    }

    public void markDirty() {
        dirty = true;
    }

    public void clearPrefix(String prefix) {
        entries.keySet().removeIf(key -> key.startsWith(prefix));
        // The store is marked dirty even when no key matched.
        dirty = true;
    }

    public void clearAll() {
        entries.clear();
        dirty = true;
    }

    /**
     * The map cannot be changed through this view, but its arrays are the live ones.
     */
    public Map<String, long[]> view() {
        return Collections.unmodifiableMap(entries);
    }

    public void load() {
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // The numbers are read from the right. For example, "a\tb\t3\t500" gives key
                // "a\tb", count 3 and start 500.
                int last = line.lastIndexOf('\t');
                int middle = last < 0 ? -1 : line.lastIndexOf('\t', last - 1);
                // This skips lines with fewer than two tabs and lines whose key would be empty.
                if (middle <= 0) {
                    continue;
                }
                try {
                    // Loaded lines are put into the existing map, so a key read twice keeps its
                    // last line.
                    entries.put(line.substring(0, middle), new long[] {
                            Long.parseLong(line.substring(middle + 1, last)), Long.parseLong(line.substring(last + 1))});
                } catch (NumberFormatException ex) {
                    logger.warning("Skipping bad counter line: " + line);
                }
            }
        } catch (IOException ex) {
            logger.severe("Cannot read " + file.getName() + ": " + ex.getMessage());
        }
    }

    /** Writes the counters when they changed since the last save. */
    public void save() {
        if (!dirty) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, long[]> entry : entries.entrySet()) {
            lines.add(entry.getKey() + "\t" + entry.getValue()[0] + "\t" + entry.getValue()[1]);
        }
        try {
            // This creates the data folder when the counters are written before anything else has
            // made it.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
            // The flag is cleared only after a write succeeds, so a failed write is tried again at
            // the next save.
            dirty = false;
        } catch (IOException ex) {
            logger.severe("Cannot write " + file.getName() + ": " + ex.getMessage());
        }
    }
}
