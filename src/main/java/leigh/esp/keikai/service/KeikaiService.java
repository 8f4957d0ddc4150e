/*
 * Handles registration posts. It reads one JSON object from the body and takes its path and url
 * strings. When both are present, it gives the server a new ProxyService that forwards that path
 * to the url through the server's egress client. A missing or non-string field, or an unreadable
 * body, gets a 400 with "Invalid request.".
 */
package leigh.esp.keikai.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import leigh.eo.EO;
import leigh.eo.json.JsonInput;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.KabeServer;
import leigh.esp.kabe.Service;
import leigh.esp.kabe.http.ProxyService;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

/**
 * Keikai takes a backend's registration, {"path": "/grid/name", "url": "http://host:port/base"},
 * and routes that path to it. A backend repeats its registration to stay routed.
 */
public class KeikaiService implements Service {
	private static final MechaLogger logger = MechaLoggerFactory.getLogger(KeikaiService.class);
	private final KabeServer kabe;

	public KeikaiService(KabeServer kabe) {
		this.kabe = kabe;
	}

	@Override
	public void handleClientRequest(ClientRequest clientRequest) throws IOException {
		String path = null;
		String url = null;
		try {
			EO request = new JsonInput(clientRequest.getInputStream()).readEo();
			if (request != null) {
				path = request.getValueString("path");
				url = request.getValueString("url");
			}
		} catch (IOException e) {
			// A parse error is only logged; the null check below turns it into the same 400 as a
			// missing field.
			logger.warn("Malformed registration: {}", e.getMessage());
		}
		if (path == null || url == null) {
			clientRequest.setStatus(400);
			clientRequest.getOutputStream().write("Invalid request.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		logger.info("Registering service. [path: {}] [url: {}]", path, url);
		kabe.updateService(new ProxyService(kabe.getEgressClient(), url, path));
	}

	@Override
	public Instant lastKnownGood() {
		// Gives the current time on every call, so this service always reads as just checked.
		return Instant.now();
	}

	@Override
	public String getPath() {
		return "/keikai/v1";
	}
}
