package sk.lorbetia.bradezo.pannda;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// the servlet the web container calls: every GET is answered by Main.Go
public class PanndaServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Main.Go(request, response);
    }
}
