// Stand-in for the mecha library's JSONArray: hands the work on to org.json.
package leigh.mecha.json;

public class JSONArray {
    final org.json.JSONArray array;

    public JSONArray() {
        array = new org.json.JSONArray();
    }

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray put(Object value) {
        array.put(JSONObject.unwrap(value));
        return this;
    }
}
