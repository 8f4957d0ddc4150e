/*
 * Runs the gateway: the constructor builds a pooled egress HTTP client and two buses, and
 * runDangerously registers services in a path prefix map before it starts the buses. Requests from
 * a bus arrive at handle, which picks the service with the longest matching path prefix. A service
 * whose lastKnownGood is stale is dropped, and handle answers 404 when nothing fits.
 * updateService, getService and handle all share the services map.
 */
package leigh.esp.kabe;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Properties;

import leigh.BuildVersion;
import leigh.esp.eko.EkoService;
import leigh.esp.eko.StreamingTestService;
import leigh.esp.kabe.http.PrivateHttpBus;
import leigh.esp.kabe.http.PublicHttpBus;
import leigh.esp.keikai.service.KeikaiService;
import leigh.mecha.lang.DangerousRunnable;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.util.NumberUtil;
import leigh.mecha.util.RuntimeMonitor;
import leigh.mecha.util.UniversalJob;

import nl.basjes.collections.prefixmap.ASCIIPrefixMap;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class KabeServer implements DangerousRunnable {
	private static final MechaLogger logger = MechaLoggerFactory.getLogger(KabeServer.class);

	private final ArrayList<ServiceBus> serviceBuses = new ArrayList<>();
	/**
	 * Keyed by each service's getPath; putting a second service with the same path replaces the
	 * first.
	 */
	private final ASCIIPrefixMap<Service> services = new ASCIIPrefixMap<>(false);

	private final CloseableHttpClient egressClient;
	private final Properties properties;

	public KabeServer(Properties properties) {
		this.properties = properties;

		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
		// The pool allows up to 10000 open connections overall and 1000 to any one route, and
		// every caller of getEgressClient shares it.
		cm.setMaxTotal(10000);
		cm.setDefaultMaxPerRoute(1000);
		SocketConfig socketConfig = SocketConfig.custom()
				.setSoKeepAlive(true)
				.setTcpNoDelay(true)
				.build();
		egressClient = HttpClientBuilder.create()
				.setConnectionManager(cm)
				.setDefaultSocketConfig(socketConfig)
				.build();

		// The public bus on 8123 sends every request to handle; the private bus on 8124 serves its
		// own handlers and uses this server only for its properties.
		serviceBuses.add(new PublicHttpBus(this, 8123)); // TODO: Don't hardcode
		serviceBuses.add(new PrivateHttpBus(8124, this));
	}

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		// The optional first argument is a properties file path; without it the server runs with
		// empty properties.
		if(args.length >= 1) {
			properties.load(new BufferedInputStream(new FileInputStream(args[0])));
		}
		KabeServer kabe = new KabeServer(properties);
		Thread t = new Thread(kabe);
		t.start();
		t.join();
	}

	public void runDangerously() throws Exception {
		logger.info("\n" +
				"         _           _            _      \n" +
				"        /\\ \\        / /\\         /\\ \\    \n" +
				"       /  \\ \\      / /  \\       /  \\ \\   \n" +
				"      / /\\ \\ \\    / / /\\ \\__   / /\\ \\ \\  \n" +
				"     / / /\\ \\_\\  / / /\\ \\___\\ / / /\\ \\_\\ \n" +
				"    / /_/_ \\/_/  \\ \\ \\ \\/___// / /_/ / / \n" +
				"   / /____/\\      \\ \\ \\     / / /__\\/ /  \n" +
				"  / /\\____\\/  _    \\ \\ \\   / / /_____/   \n" +
				" / / /______ /_/\\__/ / /  / / /          \n" +
				"/ / /_______\\\\ \\/___/ /  / / /           \n" +
				"\\/__________/ \\_____\\/   \\/_/            \n" +
				"                                   ");
		UniversalJob.banner(logger, BuildVersion.ESP_PROD_STR);
		logger.info("Hardware Configuration: [CPU cores: {}] [RAM max: {}]",
				Runtime.getRuntime().availableProcessors(), NumberUtil.humanByteSize(Runtime.getRuntime().maxMemory()));

		Thread t = new Thread(new RuntimeMonitor());
		t.start();

		// Services are registered before the buses start, so the first requests already find them.
		updateService(new KeikaiService(this));
		updateService(new EkoService());
		updateService(new StreamingTestService());

		for(ServiceBus sb : serviceBuses) {
			sb.start();
		}
	}

	public void updateService(Service service) {
		logger.debug("Updating service. [svc: {}]", service);
		services.put(service.getPath(), service);
	}

	public Service getService(String path) {
		// Longest prefix wins: with "/eko/v1" registered, "/eko/v1/x" resolves to it.
		Service found = services.getLongestMatch(path);
		if(found != null) {
			Duration age = Duration.between(found.lastKnownGood(), Instant.now());
			// getSeconds truncates, so a service that is 10.9 s stale is still served while one
			// that is 11 s stale is removed from the map and the caller gets null; services that
			// return Instant.now() never age out.
			if(age.getSeconds() > 10) {
				services.remove(found.getPath());
				return null;
			} else {
				return found;
			}
		} else return null;
	}

	public void handle(ClientRequest request) throws IOException, ClassNotFoundException {
		Service service = getService(request.getPath());
		if(service == null){
			// Only the status is set; no body is written.
			request.setStatus(404);
			return;
		}
		service.handleClientRequest(request);
	}

	public CloseableHttpClient getEgressClient() {
		return egressClient;
	}

	@Override
	public void run() {
		// Any exception during startup is printed and ends this thread, and main's join then
		// returns.
		try {
			runDangerously();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
