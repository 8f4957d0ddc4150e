/*
 * Transport-neutral view of one request and its response as services see it. The request side
 * gives path, method, query, parameters, headers and a body stream. The response side takes
 * status, content type, headers and a body stream, and the proxy helpers move headers between the
 * client and an outgoing HttpClient request.
 */
package leigh.esp.kabe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import leigh.eo.EO;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

public interface ClientRequest {
	String getPath();
	OutputStream getOutputStream() throws IOException;
	InputStream getInputStream() throws IOException;

	void setStatus(int status);
	void setContentType(String mimeType);
	String getOutputEncoding();
	String getMethod();
	EO getParameterEo();

	String getRequestHeader(String headerName);

	String getQueryString();

	void setResponseHeader(Header h);

	void copyRequestHeaders(HttpRequestBase proxyRequest);

	void setResponseHeader(String headerName, String headerVal);
}
