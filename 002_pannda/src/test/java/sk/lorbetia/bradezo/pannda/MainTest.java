/*
 * Drives the servlet end to end with Mockito. get builds a mocked request from name/value pairs,
 * captures what the service writes to the response as a string, and keeps the response mock for
 * header checks. Tests pull annotation ids out of the Annotea XML answer and look them up in the
 * cache and stat tables through JDBC with the Global connection settings, so a reachable database
 * and the shipped ontology data are required. One test serves a page from a local HTTP server, so
 * that a fetched page is annotated.
 */
package sk.lorbetia.bradezo.pannda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

import sk.lorbetia.bradezo.pannda.annotation.Annotation;

/**
 * Every kind of request, through the servlet and Main.Go, against the shipped data and MariaDB.
 */
public class MainTest {

    /**
     * The URL the mocked request reports for itself.
     */
    private static final String SERVICE = "http://localhost:8080/pannda";
    private static final String TEXT = "Slovakia is a country. Bratislava lies near the city of Vienna.";

    /**
     * Kept after each get so that headers can be verified on the last response.
     */
    private HttpServletResponse response;

    // answers a GET with the given parameter names and values, as Jetty hands it to the servlet
    private String get(String... parameters) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        // The arguments come in name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Only these names are stubbed. Any other name, or a listed one that was not passed,
        // returns null from the mock.
        for (String name : Arrays.asList("w3c_annotates", "pannda", "annotation", "annotates", "ontologies", "comment", "wrong")) {
            when(request.getParameter(name)).thenReturn(values.get(name));
        }
        when(request.getRequestURL()).thenReturn(new StringBuffer(SERVICE));
        response = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        new PanndaServlet().doGet(request, response);
        return out.toString();
    }

    private static List<String> annotationIds(String annotea) {
        List<String> ids = new ArrayList<String>();
        // Ids are taken from every link that ends in ?annotation=ID".
        Matcher matcher = Pattern.compile("\\?annotation=(\\w+)\"").matcher(annotea);
        while (matcher.find()) {
            ids.add(matcher.group(1));
        }
        return ids;
    }

    /**
     * Runs a query with one string parameter and returns the first column of every row. Each call
     * opens and closes its own connection.
     */
    private static List<String> column(String sql, String value) throws Exception {
        try (Connection connection = DriverManager.getConnection(Global.DB_URL, Global.DB_LOGIN, Global.DB_PASSWORD);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, value);
            List<String> result = new ArrayList<String>();
            ResultSet rows = statement.executeQuery();
            while (rows.next()) {
                result.add(rows.getString(1));
            }
            return result;
        }
    }

    // statements that the service's database connection holds open
    private static int openStatements() throws Exception {
        // Reflection reads the private conn field of the Database singleton and calls
        // getActiveStatementCount by name. The test needs the connection class to have that
        // method.
        Field conn = Database.class.getDeclaredField("conn");
        conn.setAccessible(true);
        Object connection = conn.get(Database.getInstance());
        return (Integer) connection.getClass().getMethod("getActiveStatementCount").invoke(connection);
    }

    @Test
    public void annotatesAPageAndCachesEveryBody() throws Exception {
        File file = new File("src/test/resources/regions.html");
        byte[] html = Files.readAllBytes(file.toPath());
        // Port 0 picks a free port, and the handler answers every path with the same HTML.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        server.start();
        try {
            // The query part holds an ampersand, which must appear escaped inside the XML
            // attribute.
            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/regions.html?lang=en&v=2";
            String annotea = get("w3c_annotates", page);
            verify(response).addHeader("content-type", "text/xml");
            assertTrue(annotea, annotea.startsWith("<?xml version=\"1.0\"?>"));
            // the ampersand of the address is escaped, so the answer is well-formed XML
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(annotea)));
            assertTrue(annotea, annotea.contains("a:context=\"" + page.replace("&", "&amp;") + "#xpointer(string-range(/html[1]/body[1]/p[1]/b[1],&quot;&quot;,1,10))\""));
            assertTrue(annotea, annotea.contains("<pannda:instance r:resource=\"http://bradezo.fiit.stuba.sk/regions/v1/#Bratislava\" />"));
            List<String> ids = annotationIds(annotea);
            assertTrue(ids.size() > 5);
            // Every annotation's id is cached with the page address.
            for (String id : ids) {
                assertEquals(Arrays.asList(page), column("SELECT url FROM cache WHERE id = ?", id));
            }
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound.
            server.stop(0);
        }
        // a local file is not fetched
        assertEquals("java.net.MalformedURLException: only http and https pages can be annotated: " + file.toURI().toURL(),
                get("w3c_annotates", file.toURI().toURL().toString()));
    }

    @Test
    public void annotatesATextWithTheChosenOntologies() throws Exception {
        // The ontology list holds id 0 and a non-number; annotation still takes place.
        String annotea = get("annotates", TEXT, "ontologies", "0,x");
        verify(response).addHeader("content-type", "text/xml");
        // "Slovakia is a country. " has 23 characters, so Bratislava starts at character 24
        // counting from 1, and it is 10 letters long.
        assertTrue(annotea, annotea.contains("a:context=\"#xpointer(string-range(/html[1]/body[1]/pre[1],&quot;&quot;,24,10))\""));
        for (String id : annotationIds(annotea)) {
            assertEquals(1, column("SELECT body FROM cache WHERE id = ?", id).size());
        }
        // Leaving out the ontologies parameter gives as many annotations as choosing id 0.
        assertEquals(annotationIds(annotea).size(), annotationIds(get("annotates", TEXT)).size());
        // Id 7 selects no ontology, and the answer is empty.
        assertEquals("", get("annotates", TEXT, "ontologies", "7"));
    }

    @Test
    public void answersTheCachedBodyOrNotFound() throws Exception {
        String id = annotationIds(get("annotates", "We flew to Vienna.")).get(0);
        // Statements are counted before both lookups and compared after them, so looking up a
        // found and a missing annotation must each leave no statement open.
        int open = openStatements();
        String body = get("annotation", id);
        assertTrue(body, body.contains("<h3>Vienna (city <http://bradezo.fiit.stuba.sk/regions/v1/#City>)</h3>"));
        assertTrue(body, body.contains("<a href=\"http://maps.example/search?q=Vienna&kind=city\">show on map</a>"));
        assertTrue(get("annotation", "nothing-like-it").startsWith("<i>annotation not found</i>"));
        assertEquals(open, openStatements());
    }

    @Test
    public void storesFeedbackOnAnAnnotation() throws Exception {
        String id = annotationIds(get("annotates", "Austria")).get(0);
        // A comment records two stat rows. ORDER BY type = 'addComment' sorts false before true,
        // so the isOK row with its empty comment comes first.
        assertEquals("", get("annotation", id, "comment", "a good one"));
        assertEquals(Arrays.asList("isOK:", "addComment:a good one"),
                column("SELECT CONCAT(type, ':', comment) FROM stat WHERE annotation = ? ORDER BY type = 'addComment'", id));
        assertEquals("", get("annotation", id, "wrong", "not a country"));
        assertEquals(Arrays.asList("not a country"), column("SELECT comment FROM stat WHERE annotation = ? AND type = 'isWrong'", id));
    }

    @Test
    public void listsTheOntologiesOrSaysWhatItIs() throws Exception {
        // An empty ontologies parameter lists each ontology's name and file. A request with no
        // parameters gets the service's description.
        assertEquals("regions: " + Global.DATA_FOLDER + "region.rdf-xml.owl", get("ontologies", ""));
        assertEquals("This is a Pannda annotation service.", get());
    }

    @Test
    public void cachesManyAnnotationsInOneCall() throws Exception {
        Annotation first = new Annotation("test", 0);
        Annotation second = new Annotation("test", 0);
        // Bodies are paired with annotations by position. The apostrophe in the second body must
        // be stored unchanged.
        Database.getInstance().addToCache(Arrays.asList(first, second), Arrays.asList("<p>first</p>", "<p>it's second</p>"), "urn:many");
        assertEquals(Arrays.asList("<p>first</p>"), column("SELECT body FROM cache WHERE id = ?", first.getGuid()));
        assertEquals(Arrays.asList("<p>it's second</p>"), column("SELECT body FROM cache WHERE id = ?", second.getGuid()));
    }
}
