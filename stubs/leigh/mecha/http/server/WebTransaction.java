// Stand-in for the mecha library's WebTransaction: one HTTP request and its response.
package leigh.mecha.http.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebTransaction {
    public final HttpServletRequest httpServletRequest;
    public final HttpServletResponse httpServletResponse;

    public WebTransaction(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
    }
}
