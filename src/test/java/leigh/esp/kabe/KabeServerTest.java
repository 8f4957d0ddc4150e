/*
 * Starts the real server once through its main, then drives it over HTTP on two fixed ports: 8123
 * for public services and 8124 for private ones. All tests share that one running server, so a
 * path registered through keikai in one test stays routed for the rest. Only the stale-service
 * test builds a separate KabeServer of its own.
 */
package leigh.esp.kabe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandler;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the server as the program does, once, and uses it over HTTP. */
class KabeServerTest {
	private static final String PUBLIC = "http://localhost:8123";
	private static final String PRIVATE = "http://localhost:8124";
	/**
	 * Pinned to HTTP/1.1 so a body of unknown length goes out chunked, which the proxy test needs;
	 * HTTP/2 has no chunked transfer encoding.
	 */
	private static final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	@BeforeAll
	static void start() throws Exception {
		Path properties = Files.createTempFile("kabe", ".properties");
		// grid.name and owner are read back by the kensho test at the end.
		Files.writeString(properties, "grid.name=alpha\nowner=ops\n");
		// The properties path is the only argument main is given.
		KabeServer.main(new String[] {properties.toString()});
	}

	/**
	 * Every POST is labelled as JSON, even when its body is not, so the refusals below come from
	 * the body alone.
	 */
	private static <T> HttpResponse<T> post(String url, String body, BodyHandler<T> handler) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), handler);
	}

	private static HttpResponse<String> post(String url, String body) throws Exception {
		return post(url, body, BodyHandlers.ofString());
	}

	private static HttpResponse<String> get(String url) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(url)).build(), BodyHandlers.ofString());
	}

	@Test
	void ekoRepliesWithTheBytesAskedForAndRefusesBadJson() throws Exception {
		HttpResponse<String> reply = post(PUBLIC + "/eko/v1", "{\"replyBytes\":5}");
		// replyBytes of 5 gives five A characters as plain text.
		assertEquals("AAAAA", reply.body());
		assertTrue(reply.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));

		HttpResponse<String> bad = post(PUBLIC + "/eko/v1", "not json");
		assertEquals(400, bad.statusCode());
		assertEquals("Invalid request.", bad.body());

		// An empty body is refused exactly like malformed JSON.
		HttpResponse<String> empty = post(PUBLIC + "/eko/v1", "");
		assertEquals(400, empty.statusCode());
		assertEquals("Invalid request.", empty.body());
	}

	@Test
	void streamSendsNumberedLinesUntilTheClientHangsUp() throws Exception {
		// Reading the reply as an InputStream lets the test take two lines and then close the
		// connection.
		HttpResponse<java.io.InputStream> stream = post(PUBLIC + "/stream", "", BodyHandlers.ofInputStream());
		try (BufferedReader lines = new BufferedReader(new InputStreamReader(stream.body()))) {
			assertEquals("{\"sequence\":0}", lines.readLine());
			assertEquals("{\"sequence\":1}", lines.readLine());
		}
		// A normal request after the hang-up shows the server still answers.
		assertEquals(200, post(PUBLIC + "/eko/v1", "{\"replyBytes\":1}").statusCode());
	}

	@Test
	void unknownPathsAnswer404OnEachBus() throws Exception {
		assertEquals(404, get(PUBLIC + "/nothing").statusCode());
		// /tokei lives only on the private port, so the public one answers 404 for it.
		assertEquals(404, get(PUBLIC + "/tokei").statusCode());
		assertEquals(404, get(PRIVATE + "/other").statusCode());
	}

	@Test
	void keikaiRegistrationIsProxied() throws Exception {
		// Routes /echo to the public eko endpoint, so each /echo call passes through the public
		// port twice.
		assertEquals(200, post(PUBLIC + "/keikai/v1", "{\"path\":\"/echo\",\"url\":\"" + PUBLIC + "/eko/v1\"}").statusCode());
		assertEquals("AAA", post(PUBLIC + "/echo", "{\"replyBytes\":3}").body());
		// _enc=ndj gives the same body, while an unknown _enc value below gets a 400.
		assertEquals("AAA", post(PUBLIC + "/echo?_enc=ndj", "{\"replyBytes\":3}").body());

		HttpResponse<String> badEncoding = post(PUBLIC + "/echo?_enc=bogus", "{\"replyBytes\":3}");
		assertEquals(400, badEncoding.statusCode());
		assertEquals("Invalid encoding specified.", badEncoding.body());

		// A registration without url is refused and leaves /nowhere unrouted.
		HttpResponse<String> noUrl = post(PUBLIC + "/keikai/v1", "{\"path\":\"/nowhere\"}");
		assertEquals(400, noUrl.statusCode());
		assertEquals("Invalid request.", noUrl.body());
		assertEquals(404, get(PUBLIC + "/nowhere").statusCode());
	}

	@Test
	void proxyForwardsChunkedBodiesAndParametersAsUtf8() throws Exception {
		// Port 0 lets the system pick a free port; the handler sends the request body back
		// unchanged.
		HttpServer mirror = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mirror.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mirror.start();
		try {
			post(PUBLIC + "/keikai/v1", "{\"path\":\"/mirror\",\"url\":\"http://localhost:" + mirror.getAddress().getPort() + "\"}");
			// The percent-encoded query value must come back as the same text as the escapes in
			// the expected JSON. This shows the proxy turns GET parameters into a JSON body
			// decoded as UTF-8.
			assertEquals("{\"name\":\"\u65e5\u672c\"}", get(PUBLIC + "/mirror?name=%E6%97%A5%E6%9C%AC").body());

			HttpRequest chunked = HttpRequest.newBuilder(URI.create(PUBLIC + "/mirror")).POST(
					HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream("chunked".getBytes()))).build();
			assertEquals("chunked", http.send(chunked, BodyHandlers.ofString()).body());
		} finally {
			// Stops the mirror at once even when an assertion above failed.
			mirror.stop(0);
		}
	}

	@Test
	void aServiceNotGoodForMoreThanTenSecondsIsDropped() {
		// A separate instance, so the stale service never reaches the shared server.
		KabeServer kabe = new KabeServer(new Properties());
		kabe.updateService(new Service() {
			public void handleClientRequest(ClientRequest clientRequest) {
			}

			public Instant lastKnownGood() {
				// Eleven seconds old is past the ten-second limit the test name sets.
				return Instant.now().minusSeconds(11);
			}

			public String getPath() {
				return "/old";
			}
		});
		// Looked up by a path below the registered one, so only the age can explain a null.
		assertNull(kabe.getService("/old/thing"));
	}

	@Test
	void tokeiAnswersTheCurrentTime() throws Exception {
		HttpResponse<String> reply = get(PRIVATE + "/tokei");
		assertEquals("application/json", reply.headers().firstValue("Content-Type").orElse(""));
		Instant time = Instant.parse(new JSONObject(reply.body()).getString("time"));
		// Allows up to five seconds between the server's clock reading and the test's, in either
		// direction.
		assertTrue(Duration.between(time, Instant.now()).abs().getSeconds() < 5);
	}

	@Test
	void kenshoAnswersTheStartProperties() throws Exception {
		JSONObject config = new JSONObject(get(PRIVATE + "/kensho").body());
		assertEquals("alpha", config.getString("grid.name"));
		assertEquals("ops", config.getString("owner"));
	}
}
