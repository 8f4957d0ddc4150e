/*
 * Forwards a client request to a remote base URL and relays the answer. The registered prefix is
 * cut from the request path, the query string is appended, and the method decides the outgoing
 * request type. Client headers are copied onto that request, then the backend's status, headers
 * and body come back through the ClientRequest. The body is copied according to _enc: raw copies
 * in one pass, ndj flushes each chunk, and any other value gives a 400. lastKnownGood is fixed at
 * construction, so KabeServer drops the instance once more than 10 whole seconds have passed,
 * unless a newer instance has replaced it.
 */
package leigh.esp.kabe.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;

import leigh.eo.EO;
import leigh.eo.EOJsonSerializer;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;

public class ProxyService implements Service {
	private static final MechaLogger logger = MechaLoggerFactory.getLogger(ProxyService.class);
	private final CloseableHttpClient httpClient;
	private final String remoteBaseUrl;
	private final int prefixLength;
	/**
	 * Set once and never refreshed, so the age of the service is its age since construction.
	 */
	private final Instant lastKnownGood = Instant.now();
	private final String path;

	public ProxyService(CloseableHttpClient httpClient, String remoteBaseUrl, String gridPrefix) {
		this.httpClient = httpClient;
		this.remoteBaseUrl = remoteBaseUrl;
		this.prefixLength = gridPrefix.length();
		this.path = gridPrefix;
	}

	@Override
	public String toString() {
		return "ProxyService{" +
				"httpClient=" + httpClient +
				", remoteBaseUrl='" + remoteBaseUrl + '\'' +
				", prefixLength=" + prefixLength +
				", lastKnownGood=" + lastKnownGood +
				", path='" + path + '\'' +
				'}';
	}

	@Override
	public void handleClientRequest(ClientRequest clientRequest) throws IOException {
		// With prefix "/grid", the path "/grid/a/b" becomes "/a/b", which is then appended to
		// remoteBaseUrl; KabeServer's longest-match lookup ensures the path starts with the
		// prefix.
		String requestPath = clientRequest.getPath().substring(prefixLength);
		HttpClientContext localContext = HttpClientContext.create();
		// A new cookie store for each call keeps backend cookies from one client out of another
		// client's requests; Set-Cookie still returns to the client through the headers.
		localContext.setCookieStore(new BasicCookieStore());

		String query = clientRequest.getQueryString();
		if(query != null) {
			requestPath += "?" + query;
		}

		HttpRequestBase httpRequest;

		switch(clientRequest.getMethod()) {
			case "POST":
				httpRequest = new HttpPost(remoteBaseUrl + requestPath);
				httpRequest.setHeader("Content-Type", clientRequest.getRequestHeader("Content-Type"));
				// A missing Content-Length becomes -1, which InputStreamEntity treats as unknown
				// length, so the body is streamed.
				String contentLength = clientRequest.getRequestHeader("Content-Length");
				((HttpPost)httpRequest).setEntity(new InputStreamEntity(
						clientRequest.getInputStream(), contentLength == null ? -1 : Integer.parseInt(contentLength)));
				break;
			default:
				EO parameters = clientRequest.getParameterEo();
				// Any non-POST method that has parameters is sent as a POST with the parameters as
				// a JSON body, so GET ?a=1 posts {"a":"1"} while the query stays on the URL.
				// Without parameters the request becomes a GET, whatever the original method was.
				if(parameters.size() > 0) {
					httpRequest = new HttpPost(remoteBaseUrl + requestPath);
					((HttpPost) httpRequest).setEntity(new StringEntity(EOJsonSerializer.toJson(parameters).toString(), StandardCharsets.UTF_8));
				} else {
					httpRequest = new HttpGet(remoteBaseUrl + requestPath);
				}
		}
		clientRequest.copyRequestHeaders(httpRequest);

		// This is set before the backend headers are copied, so a backend
		// Access-Control-Allow-Origin replaces the wildcard.
		clientRequest.setResponseHeader("Access-Control-Allow-Origin", "*");

		try (CloseableHttpResponse proxyRes = httpClient.execute(httpRequest, localContext)) {
			clientRequest.setStatus(proxyRes.getStatusLine().getStatusCode());

			HttpEntity proxyEntity = proxyRes.getEntity();
			clientRequest.setStatus(proxyRes.getStatusLine().getStatusCode());
			UUID requestId = UUID.randomUUID();

			for(Header h : proxyRes.getAllHeaders()) {
				if(h.getName().equals("Set-Cookie")) {
					// Records only the request id and the header name, never the cookie value.
					logger.debug("Set-Cookie: {} {}", requestId.toString(), h.getName());
				}
				clientRequest.setResponseHeader(h);
			}

			// Without an entity, only the status and headers reach the client.
			if (proxyEntity != null) {
				InputStream is = proxyEntity.getContent();
				OutputStream os = clientRequest.getOutputStream();

				// TODO: Use mime type based encoding detection instead of explicit parameters.
				// ...first, need a 'big solid' MIME type library.
				switch (clientRequest.getOutputEncoding()) {
					case KabeDoor.PARAM_ENC_RAW:
						proxyRaw(os, is);
						break;
					case KabeDoor.PARAM_ENC_NDJ:
						logger.info("Request specified JSON encoding...");
						proxyFast(os, is);
						break;
					default:
						clientRequest.setStatus(400);
						clientRequest.setResponseHeader("Content-Length", null); // the backend's length does not fit this answer
						os.write("Invalid encoding specified.".getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}

	private void proxyRaw(OutputStream os, InputStream is) throws IOException {
		IOUtils.copy(is, os);
	}

	/**
	 * Reads up to 4096 bytes at a time and writes and flushes each piece, so the client sees
	 * partial output as soon as the backend sends it. A read of -1 ends the copy, and a read of 0
	 * writes nothing and loops.
	 */
	private void proxyFast(OutputStream os, InputStream is) throws IOException {
		while(true) {
			byte[] buf = new byte[1024 * 4];
			int readCount = is.read(buf);
			logger.info("read(): {}", readCount);
			if(readCount < 0) {
				return;
			}
			os.write(buf, 0, readCount);
			os.flush();
		}
	}

	@Override
	public Instant lastKnownGood() {
		return lastKnownGood;
	}

	@Override
	public String getPath() {
		return path;
	}
}
