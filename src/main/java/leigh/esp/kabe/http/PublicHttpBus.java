/*
 * Public HTTP entry point that runs a web server on the given port with a single KabeDoor under
 * the prefix "/". Every request on that port therefore goes to KabeServer.handle. The door is
 * subscribed in the constructor, and start only starts the web server.
 */
package leigh.esp.kabe.http;

import java.util.HashSet;

import leigh.esp.kabe.KabeServer;
import leigh.esp.kabe.ServiceBus;
import leigh.mecha.fabric.LiteralMessageSubscription;
import leigh.mecha.http.server.WebServer;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class PublicHttpBus implements ServiceBus {
	private static final MechaLogger logger = MechaLoggerFactory.getLogger(PublicHttpBus.class);
	private final WebServer webserver;

	public PublicHttpBus(KabeServer kabe, int port) {
		webserver = new WebServer(port, 10000);
		setupKabeDoor(kabe, webserver);
	}

	private void setupKabeDoor(KabeServer kabe, WebServer webserver) {
		HashSet<String> prefixes = new HashSet<>();
		// "/" is the only prefix, so the door matches every request path on this port.
		prefixes.add("/");
		final KabeDoor door = new KabeDoor(prefixes, kabe);
		webserver.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(new LiteralMessageSubscription(door, "service"));
	}

	@Override
	public void start() {
		webserver.start();
	}
}
