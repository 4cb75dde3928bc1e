// Stand-in for the Bukkit API: a plug-in's config.yml, its missing keys taken from the one the plug-in ships.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<?, ?> values;
    private final Map<?, ?> defaults;

    public FileConfiguration(InputStream values, InputStream defaults) {
        this.values = load(values);
        this.defaults = load(defaults);
    }

    private static Map<?, ?> load(InputStream in) {
        if (in == null) {
            return Map.of();
        }
        try (in) {
            Map<?, ?> map = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return map == null ? Map.of() : map;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value at a dotted path such as Status.Enabled, else the shipped one, else null. */
    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object node, String path) {
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    /**
     * A value that is not a boolean gives false here; Bukkit falls back to the shipped default.
     */
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public FileConfiguration options() {
        return this;
    }

    /** Whether defaults are copied into the file when it is saved; this stand-in never saves it. */
    public boolean copyDefaults() {
        return false;
    }
}
