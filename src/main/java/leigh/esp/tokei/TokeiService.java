/*
 * Answers each request under its prefixes with a JSON object whose single field, time, is the
 * current instant as ISO-8601 text. It returns BREAK so later handlers are skipped.
 */
package leigh.esp.tokei;

import java.time.Instant;
import java.util.Set;

import leigh.eo.EO;
import leigh.eo.json.JsonOutput;
import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.http.server.PrefixedHandler;
import leigh.mecha.http.server.WebTransaction;

/**
 * Tokei, the clock: answers with the server's current time.
 */
public class TokeiService extends PrefixedHandler {
	public TokeiService(Set<String> pathPrefixes) {
		super(pathPrefixes);
	}

	@Override
	public HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable {
		EO time = new EO();
		// Instant.toString writes UTC, which Instant.parse reads back as the server test does.
		time.setValue("time", Instant.now().toString());
		request.httpServletResponse.setContentType("application/json");
		new JsonOutput(request.httpServletResponse.getOutputStream()).writeEo(time);
		return HandlerStatus.BREAK;
	}
}
