package sk.lorbetia.bradezo.pannda;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    // the lines of a text file in UTF-8
    public static String[] readLinesFromFile(String path) {
        try {
            return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8).toArray(new String[0]);
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + path, e);
        }
    }

    // the text encoded for a URL query, in UTF-8
    public static String toUrlCharacters(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // the current time in ISO 8601, as Annotea dates are written
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }
}
