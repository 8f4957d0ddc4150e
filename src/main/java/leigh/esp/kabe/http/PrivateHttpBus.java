package leigh.esp.kabe.http;

import java.util.HashSet;
import java.util.Properties;

import leigh.esp.kabe.KabeServer;
import leigh.esp.kabe.ServiceBus;
import leigh.esp.kensho.KenshoService;
import leigh.esp.tokei.TokeiService;
import leigh.mecha.fabric.LiteralMessageSubscription;
import leigh.mecha.http.server.WebServer;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

/**
 * Bus for internal services on its own port, separate from the public routing table.
 */
public class PrivateHttpBus implements ServiceBus {
	private static final MechaLogger logger = MechaLoggerFactory.getLogger(PrivateHttpBus.class);
	private final WebServer webserver;

	public PrivateHttpBus(int port, KabeServer kabe) {
		webserver = new WebServer(port, 128);

		setupTokeiDoor(webserver);
		setupKenshoDoor(webserver, kabe.getProperties());
	}

	private void setupTokeiDoor(WebServer webserver) {
		// TODO: Is there a way to make a service provider that can handle any HTTP request the way that
		// things are currently set up?
		// HttpServiceInterface
		// - matchPath(path) : return number of matching characters
		// - handle<ACTIONS>(request) : handle request based on action.
		HashSet<String> prefixes = new HashSet<>();
		prefixes.add("/tokei");
		// Tokei requests are served only under the "/tokei" prefix.
		final TokeiService door = new TokeiService(prefixes);
		// Both doors subscribe on the "service" topic; each handles only paths under its own
		// prefixes.
		webserver.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(new LiteralMessageSubscription(door, "service"));
	}

	private void setupKenshoDoor(WebServer webserver, Properties properties) {
		// TODO: Is there a way to make a service provider that can handle any HTTP request the way that
		// things are currently set up?
		// HttpServiceInterface
		// - matchPath(path) : return number of matching characters
		// - handle<ACTIONS>(request) : handle request based on action.
		HashSet<String> prefixes = new HashSet<>();
		prefixes.add("/kensho");
		// Kensho receives the server's Properties, so configuration from the file given at startup
		// reaches it.
		final KenshoService door = new KenshoService(prefixes, properties);
		webserver.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(new LiteralMessageSubscription(door, "service"));
	}

	@Override
	public void start() {
		webserver.start();
	}
}
