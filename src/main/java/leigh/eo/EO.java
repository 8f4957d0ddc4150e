/*
 * An insertion-ordered map from string keys to Serializable values, with an API type that is fixed
 * at construction and null by default. The typed getters never throw on a wrong type; they return
 * null instead.
 */
package leigh.eo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A set of named values, with an optional API type.
 */
public class EO implements Serializable {
    private final String apiType;
    private final LinkedHashMap<String, Serializable> data = new LinkedHashMap<>();

    public EO() {
        this(null);
    }

    public EO(String apiType) {
        this.apiType = apiType;
    }

    public void setValue(String key, Serializable value) {
        data.put(key, value);
    }

    public Integer getValueInteger(String key) {
        Serializable value = data.get(key);
        // Any Number is cut to an int, so 7.9 gives 7; a missing key, a null value or a non-number
        // gives null.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public String getValueString(String key) {
        Serializable value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this EO.
     */
    public Map<String, Serializable> getData() {
        return data;
    }

    public String getApiType() {
        return apiType;
    }

    public int size() {
        return data.size();
    }

    @Override
    public String toString() {
        return "EO{" +
                "apiType=" + apiType +
                ", data=" + data +
                '}';
    }
}
