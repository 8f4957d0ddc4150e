/*
 * Reads EOs from a stream that holds one JSON object per line, the layout JsonOutput writes, and
 * converts each parsed line through EOJsonSerializer.toEo.
 */
package leigh.eo.json;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

import leigh.eo.EO;
import leigh.eo.EOJsonSerializer;
import leigh.mecha.json.JSONObject;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class JsonInput implements Closeable {

    private static final MechaLogger logger = MechaLoggerFactory.getLogger(JsonInput.class);
    private final BufferedReader reader;

    public JsonInput(final InputStream inputStream) {
        reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    public EO readEo() throws IOException {
        try {
            // readLine strips the "\r\n" terminator that JsonOutput writes and returns null at end
            // of stream; that null is passed on, so callers read until they get null.
            final String line = reader.readLine();
            if (line == null) {
                return null;
            }
            final JSONObject jo = new JSONObject(line);
            return EOJsonSerializer.toEo(jo);
        } catch (final NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
