/*
 * Converts between EO objects and JSON objects in both directions. The "_type" key maps to the
 * EO's API type, JSON arrays map to EOLoop lists of EOs, and keys that begin with an underscore
 * are skipped. toEo and toEoLoop call each other to descend into arrays, while toJson calls itself
 * for each EO in an EOLoop entry.
 */
package leigh.eo;

import java.io.Serializable;
import java.util.Map;

import leigh.mecha.json.JSONArray;
import leigh.mecha.json.JSONException;
import leigh.mecha.json.JSONObject;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class EOJsonSerializer {
    public static final String UNDERSCORE = "_";
    public static final String TYPE_KEY = "_type";

    private static final MechaLogger logger = MechaLoggerFactory.getLogger(EOJsonSerializer.class);

    public static EO toEo(JSONObject obj) {
        EO eo;
        // When getString throws, for example because "_type" is absent, the EO is built without a
        // type instead of failing.
        try {
            eo = new EO(obj.getString(TYPE_KEY));
        } catch (JSONException e) {
            eo = new EO();
        }
        for (String key : obj.keySet()) {
            // Underscore keys, including "_type", and JSON nulls are never copied; for
            // {"_type":"user","_id":5,"name":"a"} only "name" becomes a value.
            if (!key.startsWith(UNDERSCORE) && !obj.isNull(key)) {
                Object val = obj.opt(key);
                if (val instanceof JSONArray) {
                    eo.setValue(key, toEoLoop((JSONArray) val));
                } else {
                    if (val instanceof Serializable)
                        eo.setValue(key, (Serializable) val);
                    else
                        logger.warn("Could not deserialize JSON value. Dropping that value. [val: {}]", val);
                }
            }
        }
        return eo;
    }

    public static EOLoop toEoLoop(JSONArray val) {
        EOLoop loop = new EOLoop();
        // An element that is not a JSON object makes getJSONObject throw, and that element is
        // logged and skipped, so the loop can be shorter than the array.
        for (int i = 0; i < val.length(); i++) {
            try {
                loop.add(toEo(val.getJSONObject(i)));
            } catch (JSONException e) {
                logger.warn("JSON was illegal. {}", e);
            }
        }
        return loop;
    }

    public static JSONObject toJson(EO obj) throws JSONException {
        JSONObject json = new JSONObject();

        if (obj.getKeys().size() > 0) {
            for (Map.Entry<String, Serializable> entry : obj.getData().entrySet()) {
                if (!entry.getKey().startsWith(UNDERSCORE)) {
                    if (entry.getValue() instanceof EOLoop) {
                        JSONArray array = new JSONArray();
                        json.put(entry.getKey(), array);
                        for (EO o : (EOLoop) entry.getValue()) {
                            array.put(toJson(o));
                        }
                    } else
                        json.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The type is added after the data loop, so an EO with no keys still yields an object
        // holding "_type".
        json.put(TYPE_KEY, obj.getApiType());

        return json;
    }

}
