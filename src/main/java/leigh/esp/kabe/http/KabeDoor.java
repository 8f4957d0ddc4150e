/*
 * Web handler that bridges the HTTP server to KabeServer. For each request under its prefixes it
 * counts a transaction, wraps the servlet request and response in a ClientRequest adapter and
 * passes that to handle. The adapter reads and writes the servlet objects directly, so a service
 * must set status and headers before the response body is committed.
 */
package leigh.esp.kabe.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Set;

import leigh.eo.EO;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.KabeServer;
import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.http.server.PrefixedHandler;
import leigh.mecha.http.server.WebTransaction;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.util.VelocityWatch;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

public class KabeDoor extends PrefixedHandler {
	/**
	 * Query parameter that names the body encoding; ProxyService accepts the values raw and ndj.
	 */
	public static final String PARAM_ENC = "_enc";
	public static final String PARAM_ENC_RAW = "raw";
	public static final String PARAM_ENC_NDJ = "ndj";

	private static final MechaLogger logger = MechaLoggerFactory.getLogger(KabeDoor.class);
	private final KabeServer kabe;
	/**
	 * Records each transaction under the name kabe_txn.
	 */
	private final VelocityWatch vw = new VelocityWatch(logger);
	public KabeDoor(Set<String> pathPrefixes, KabeServer kabe) {
		super(pathPrefixes);
		this.kabe = kabe;
	}

	@Override
	public HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable {
		vw.event("kabe_txn");

		kabe.handle(new ClientRequest() {
			@Override
			public String getPath() {
				return request.httpServletRequest.getRequestURI();
			}

			@Override
			public OutputStream getOutputStream() throws IOException {
				return request.httpServletResponse.getOutputStream();
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return request.httpServletRequest.getInputStream();
			}

			@Override
			public void setStatus(int status) {
				request.httpServletResponse.setStatus(status);
			}

			@Override
			public void setContentType(String mimeType) {
				request.httpServletResponse.setContentType(mimeType);
			}

			@Override
			public String getOutputEncoding() {
				String enc = request.httpServletRequest.getParameter(PARAM_ENC);
				// An absent _enc means raw, so plain requests pass through unchanged.
				if (enc == null)
					return PARAM_ENC_RAW;
				else
					return enc;
			}

			@Override
			public String getMethod() {
				return request.httpServletRequest.getMethod();
			}

			@Override
			public EO getParameterEo() {
				EO req = new EO();
				for (String name : request.httpServletRequest.getParameterMap().keySet()) {
					// Names starting with "_" are control parameters such as _enc and are kept out
					// of the forwarded data; getParameter keeps only the first value of a repeated
					// name.
					if (name.startsWith("_")) {
						continue;
					}
					req.setValue(name, request.httpServletRequest.getParameter(name));
				}
				return req;
			}

			@Override
			public String getRequestHeader(String headerName) {
				return request.httpServletRequest.getHeader(headerName);
			}

			@Override
			public String getQueryString() {
				return request.httpServletRequest.getQueryString();
			}

			@Override
			public void setResponseHeader(Header h) {
				if(h == null) return;
				// Set-Cookie is appended so that several cookies from one backend answer all reach
				// the client; other names replace any earlier value, such as the proxy's wildcard
				// Access-Control-Allow-Origin.
				if ("Set-Cookie".equals(h.getName())) {
					request.httpServletResponse.addHeader(h.getName(), h.getValue());
				} else {
					request.httpServletResponse.setHeader(h.getName(), h.getValue());
				}
			}

			@Override
			public void copyRequestHeaders(HttpRequestBase proxyRequest) {
				Enumeration<String> keys = request.httpServletRequest.getHeaderNames();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					// Framing headers are skipped because the outgoing entity supplies its own,
					// and HttpClient refuses a request that already carries Content-Length or
					// Transfer-Encoding.
					if (key.equalsIgnoreCase("Content-Length") || key.equalsIgnoreCase("Transfer-Encoding")) {
						continue;
					}
					// Only the first value of a repeated header is copied.
					proxyRequest.setHeader(key, request.httpServletRequest.getHeader(key));
				}
			}

			@Override
			public void setResponseHeader(String headerName, String headerVal) {
				request.httpServletResponse.setHeader(headerName, headerVal);
			}
		});

		// Every request under the prefixes is treated as handled here, including the 404 case.
		return HandlerStatus.BREAK;
	}
}
