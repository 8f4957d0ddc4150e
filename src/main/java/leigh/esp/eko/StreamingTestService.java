/*
 * Endless streaming test at /stream that writes JSON objects carrying a rising sequence number and
 * flushes after each one, so the client receives them one at a time. The loop has no exit
 * condition, so a call ends only when a write or flush throws, after which try-with-resources
 * closes the JSON writer.
 */
package leigh.esp.eko;

import java.io.IOException;
import java.time.Instant;

import leigh.eo.EO;
import leigh.eo.json.JsonOutput;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

/**
 * Stream test can be checked by running:
 *
 * curl -X POST http://localhost:8123/stream
 */
public class StreamingTestService implements Service {
	private static final MechaLogger logger = MechaLoggerFactory.getLogger(StreamingTestService.class);

	@Override
	public void handleClientRequest(ClientRequest clientRequest) throws IOException, ClassNotFoundException {
		clientRequest.setContentType("application/json");
		try(JsonOutput out = new JsonOutput(clientRequest.getOutputStream())) {
			int i = 0;
			while(true) {
				EO msg = new EO();
				// The counter is local, so every request starts again at 0, then 1, 2 and so on.
				msg.setValue("sequence", i++);

				logger.info("Writing msg [msg: {}]", msg);

				out.writeEo(msg);
				out.flush();
			}
		}
	}

	@Override
	public Instant lastKnownGood() {
		return Instant.now();
	}

	@Override
	public String getPath() {
		return "/stream";
	}
}
