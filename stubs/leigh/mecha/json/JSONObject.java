// Stand-in for the mecha library's JSONObject: hands the work on to org.json.
package leigh.mecha.json;

import java.util.Set;

public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public String getString(String key) throws JSONException {
        try {
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Set<String> keySet() {
        return json.keySet();
    }

    public boolean isNull(String key) {
        return json.isNull(key);
    }

    /** A nested array comes back as this package's JSONArray. */
    public Object opt(String key) {
        Object value = json.opt(key);
        return value instanceof org.json.JSONArray ? new JSONArray((org.json.JSONArray) value) : value;
    }

    /** Keeps a JSONObject or JSONArray by reference; a null value removes the key. */
    public JSONObject put(String key, Object value) {
        json.put(key, unwrap(value));
        return this;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) return ((JSONObject) value).json;
        if (value instanceof JSONArray) return ((JSONArray) value).array;
        return value;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
