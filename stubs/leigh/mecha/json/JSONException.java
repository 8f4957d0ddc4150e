// Stand-in for the mecha library's JSONException: org.json's error, passed on as an IOException.
package leigh.mecha.json;

import java.io.IOException;

public class JSONException extends IOException {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
