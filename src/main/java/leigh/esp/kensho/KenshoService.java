/*
 * Answers each request under its prefixes with a JSON object built fresh from the start-up
 * properties, one string field per property. It returns BREAK so no later handler gets the
 * request.
 */
package leigh.esp.kensho;

import java.util.Properties;
import java.util.Set;

import leigh.eo.EO;
import leigh.eo.json.JsonOutput;
import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.http.server.PrefixedHandler;
import leigh.mecha.http.server.WebTransaction;

/**
 * Kensho, inspection: answers with the properties the server was started with.
 */
public class KenshoService extends PrefixedHandler {
	private final Properties properties;

	public KenshoService(Set<String> pathPrefixes, Properties properties) {
		super(pathPrefixes);
		this.properties = properties;
	}

	@Override
	public HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable {
		EO config = new EO();
		// stringPropertyNames includes names from any defaults and skips entries whose key or
		// value is not a String.
		for (String name : properties.stringPropertyNames()) {
			config.setValue(name, properties.getProperty(name));
		}
		request.httpServletResponse.setContentType("application/json");
		new JsonOutput(request.httpServletResponse.getOutputStream()).writeEo(config);
		return HandlerStatus.BREAK;
	}
}
