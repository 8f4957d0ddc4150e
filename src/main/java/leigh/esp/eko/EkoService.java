/*
 * Test endpoint at /eko/v1 that reads one JSON object from the request body and answers with
 * replyBytes copies of 'A' as text/plain. An empty body or a read failure becomes a 400 with a
 * short text message. lastKnownGood always reports the current time, so KabeServer never expires
 * this service.
 */
package leigh.esp.eko;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import leigh.eo.EO;
import leigh.eo.json.JsonInput;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class EkoService implements Service {
	private static final MechaLogger logger = MechaLoggerFactory.getLogger(EkoService.class);

	@Override
	public void handleClientRequest(ClientRequest clientRequest) throws IOException {
		try {
			JsonInput input = new JsonInput(clientRequest.getInputStream());
			EO request = input.readEo();
			if (request == null) {
				throw new IOException("Empty request.");
			}

			// Zero, negative or absent replyBytes leaves the response empty with the default
			// status; replyBytes 3 gives "AAA".
			Integer replyBytes = request.getValueInteger("replyBytes");
			if (replyBytes != null) {
				if(replyBytes > 0) {
					clientRequest.setContentType("text/plain");
					OutputStream os = clientRequest.getOutputStream();
					for (int i = 0; i < replyBytes; i++) {
						os.write('A');
					}
				}
			}
		} catch (IOException e) {
			logger.warn("Malformed request: e", e);
			clientRequest.setStatus(400);
			clientRequest.getOutputStream().write("Invalid request.".getBytes(StandardCharsets.UTF_8));
		}
	}

	@Override
	public Instant lastKnownGood() {
		return Instant.now();
	}

	@Override
	public String getPath() {
		return "/eko/v1";
	}
}
