/*
 * Writes EOs to a stream as UTF-8 JSON text, one object per line, in the layout JsonInput reads
 * back.
 */
package leigh.eo.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import leigh.eo.EO;
import leigh.eo.EOJsonSerializer;
import leigh.mecha.json.JSONObject;

public class JsonOutput implements Closeable {

    private final OutputStream os;

    public JsonOutput(final OutputStream outputStream) {
        os = outputStream;
    }

    public void writeEo(final EO obj) throws IOException {
        final JSONObject json = EOJsonSerializer.toJson(obj);
        os.write(json.toString().getBytes(StandardCharsets.UTF_8));
        // The CRLF terminator ends each record, so JsonInput.readLine returns one object per call.
        os.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() throws IOException {
        os.close();
    }

    /**
     * writeEo never flushes, so callers call this or close to push written bytes on.
     */
    public void flush() throws IOException {
        os.flush();
    }

}
