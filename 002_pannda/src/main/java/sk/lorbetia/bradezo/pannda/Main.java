/*
 * Dispatches one HTTP request on whichever parameters it carries. Checked in order, w3c_annotates
 * fetches and annotates a page and annotates annotates raw text. comment and wrong record
 * feedback, annotation returns a cached body, and otherwise a short info text is written.
 * Annotation runs a Parser through the shared Core. It stores each annotation's body in the
 * Database cache and converts the list to Annotea XML that links back to this service by
 * annotation id. Failures are usually returned as the exception's text.
 */
package sk.lorbetia.bradezo.pannda;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sk.lorbetia.bradezo.pannda.annotation.Annotation;
import sk.lorbetia.bradezo.pannda.annotation.Core;
import sk.lorbetia.bradezo.pannda.annotea.AnnoteaConverter;
import sk.lorbetia.bradezo.pannda.ontology.Ontology;
import sk.lorbetia.bradezo.pannda.parser.Parser;
import sk.bradezo.cm.IOntoMemory;
import sk.bradezo.cm.impl.sesame.MemorySesame;

public class Main {
    /**
     * Built on first need by getCore and then shared by every request.
     */
    private static Core core = null;

    // handles a request according to the parameters it carries
    public static void Go(HttpServletRequest request, HttpServletResponse response) throws IOException {

        PrintWriter writer = response.getWriter();
        String pageToAnnotate = request.getParameter("w3c_annotates");
        String annotationId = request.getParameter("annotation");
        String textToAnnotate = request.getParameter("annotates");
        String ontologiesToUse = request.getParameter("ontologies");
        String addAnnotationCommentBody = request.getParameter("comment");
        String markWrongAnnotationComment = request.getParameter("wrong");
        List<Integer> ontologiesIdsToUse = new ArrayList<Integer>();

        // optional param ontologies
        if (pageToAnnotate != null || textToAnnotate != null) {
            if (ontologiesToUse == null) {
                // With no ontologies parameter every configured ontology is used, one id per name
                // and path pair; with the single pair shown this gives [0].
                for (int i = 0; i < Global.ONTOLOGY_FILES.length; i += 2) {
                    ontologiesIdsToUse.add(Integer.valueOf(i / 2));
                }
            } else {
                // Splitting on word boundaries keeps the numbers apart from their separators:
                // "0,1" gives "0", ",", "1".
                String[] ontoUse = ontologiesToUse.split("\\b");
                for (String onto : ontoUse) {
                    try {
                        // Non-numeric pieces fail to parse and are skipped, so "0,1" yields [0,
                        // 1]; repeats such as "0 0" are kept twice.
                        ontologiesIdsToUse.add(Integer.parseInt(onto));
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Branch order sets priority, so w3c_annotates wins when several action parameters are
        // present.
        if (pageToAnnotate != null) {
            StringBuffer debugBuffer = new StringBuffer();
            response.addHeader("content-type", "text/xml");
            // The request URL becomes the base of the links in the Annotea output, so they point
            // back to this handler.
            String annotations = Annotations(pageToAnnotate, request.getRequestURL().toString(), ontologiesIdsToUse,
                    debugBuffer);
            writer.print(annotations);

            System.out.println("");
            System.out.println("----------------------------------------------------------------------------");
            System.out.println("----------------------------------------------------------------------------");
            System.out.println("----------------------------------------------------------------------------");
            System.out.println(annotations);
            System.out.println("************************************");
            System.out.println(debugBuffer.toString());
            System.out.println("************************************");
            System.out.println();

        } else if (textToAnnotate != null) {
            StringBuffer debugBuffer = new StringBuffer();
            response.addHeader("content-type", "text/xml");
            String annotations = Annotations(textToAnnotate, ontologiesIdsToUse, debugBuffer);
            writer.print(annotations);

            System.out.println("");
            System.out.println("----------------------------------------------------------------------------");
            System.out.println("----------------------------------------------------------------------------");
            System.out.println("----------------------------------------------------------------------------");
            System.out.println(annotations);
            System.out.println("************************************");
            System.out.println(debugBuffer.toString());
            System.out.println("************************************");
            System.out.println();

        } else if (addAnnotationCommentBody != null) {
            // Adding a comment stores two stat rows: an isOK row with an empty comment, then an
            // addComment row with the text.
            Database.getInstance().addStat(annotationId, Database.StatType.isOK, "");
            Database.getInstance().addStat(annotationId, Database.StatType.addComment, addAnnotationCommentBody);

        } else if (markWrongAnnotationComment != null) {
            Database.getInstance().addStat(annotationId, Database.StatType.isWrong, markWrongAnnotationComment);

        } else if (annotationId != null) {
            // Serves bodies stored by Annotations, under the ids that the Annotea links carry.
            String annBody = Database.getInstance().getAnnotationBody(annotationId);

            if (annBody != null) {
                writer.print(annBody);
            } else {
                writer
                        .print("<i>annotation not found</i><br><br>" +
                                "<b>note: </b>Requested annotation is not stored on server. Probably you've been idle for too long" +
                                " time and annotation was deleted from cache. Please, reload (refresh) the page to correct this problem.");
            }

        } else {
            // With only ontologies given, each name: path pair is written one after another with
            // no separator between entries.
            if (ontologiesToUse != null) {
                String result = "";
                for (int i = 0; i < Global.ONTOLOGY_FILES.length; i += 2) {
                    result += Global.ONTOLOGY_FILES[i] + ": " + Global.ONTOLOGY_FILES[i + 1];
                }
                writer.print(result);
            } else {
                writer.print("This is a Pannda annotation service.");
            }
        }
    }

    // Private----------------------------------------------------------------------------
    private static synchronized Core getCore() {
        // Synchronized so concurrent first requests build one Core. Each pair initializes the
        // repository from the OntoCM property file and loads its RDF/XML file. It gets id i/2,
        // which matches the ids Go collects. On any exception core stays null and the next call
        // tries again.
        if (core == null) {
            try {
                List<Ontology> ontologies = new ArrayList<Ontology>();
                for (int i = 0; i < Global.ONTOLOGY_FILES.length; i += 2) {
                    IOntoMemory repository = MemorySesame.getSingletonInstance();
                    repository.initialize(Global.ONTO_CM_PROPERTY_FILE);
                    repository.addDataFromFile(Global.ONTOLOGY_FILES[i + 1], IOntoMemory.FileFormat.RDFXML, false);
                    ontologies.add(new Ontology(repository, // ontology
                            Global.ONTOLOGY_FILES[i], // ontology name
                            i / 2 // ontology id
                    ));
                }
                core = new Core(ontologies);
            } catch (Exception e) {
                e.printStackTrace();
                core = null;
            }
        }
        return core;
    }

    // Operations---------------------------------------------------------------------------
    public static String Annotations(String url, String applicationUrl, List<Integer> ontologiesIdsToUse,
                                     StringBuffer debugBuffer) {
        try {
            long processStart = new Date().getTime();
            // only web pages are fetched, no local files or other protocols
            if (!url.matches("(?i)https?://.*")) {
                throw new MalformedURLException("only http and https pages can be annotated: " + url);
            }
            Parser parser = new Parser(url);
            return Annotations(parser, applicationUrl, ontologiesIdsToUse, debugBuffer, processStart);

        } catch (Exception e) {
            // The exception text becomes the response body; this overload prints no stack trace.
            return e.toString();
        }
    }

    public static String Annotations(Parser parser, String applicationUrl, List<Integer> ontologiesIdsToUse,
                                     StringBuffer debugBuffer, long processStart) {
        try {
            // parse
            int readLength = parser.getSourceText().length();
            // The read phase runs from the caller's processStart, so it includes constructing the
            // Parser.
            long processRead = new Date().getTime();

            // annotate
            Core core = getCore();
            // If getCore returned null this line throws, and the catch below returns the exception
            // text.
            List<Annotation> annotations = core.annotate(parser, ontologiesIdsToUse);
            long processAnnotate = new Date().getTime();
            int annotateLength = annotations.size();

            // convert to Annotea
            AnnoteaConverter ac = new AnnoteaConverter(parser, applicationUrl + "?annotation=");
            Database db = Database.getInstance();
            for (Annotation annotation : annotations) {
                // Each annotation is inserted with its own execute call before conversion, so
                // bodies are stored before the Annotea output that links to them is built.
                db.addToCache(annotation, ac.BodyToAnnotation(annotation), parser.getUrl());
            }
            long processCache = new Date().getTime();
            String result = ac.AnnotationsToAnnotea(annotations);
            long processConvert = new Date().getTime();

            // debug info
            debugBuffer.append("URL: " + parser.getUrl());
            debugBuffer.append("\n");
            // Each phase is the gap between consecutive timestamps; readLength is the length of
            // the parsed source text.
            debugBuffer.append("page read in " + (processRead - processStart) + " ms" + "  (" + readLength
                    + " bytes)");
            debugBuffer.append("\n");
            debugBuffer.append("annotated in " + (processAnnotate - processRead) + " ms" + " (" + annotateLength
                    + " annotations)");
            debugBuffer.append("\n");
            debugBuffer.append("cached in " + (processCache - processAnnotate) + " ms");
            debugBuffer.append("\n");
            debugBuffer.append("converted to Annotea format in " + (processConvert - processCache) + " ms");
            debugBuffer.append("\n");
            debugBuffer.append("-----------");
            debugBuffer.append("\n");
            // TOTAL runs from processStart to the end of conversion, so it equals the sum of the
            // four phases.
            debugBuffer.append("TOTAL: " + (processConvert - processStart) + " ms");
            debugBuffer.append("\n");

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    public static String Annotations(String text, List<Integer> ontologiesIdsToUse, StringBuffer debugBuffer) {
        try {
            long processStart = new Date().getTime();
            Parser parser = new Parser(text, false);
            // An empty application URL gives relative annotation links, as there is no page
            // request URL to build on.
            return Annotations(parser, "", ontologiesIdsToUse, debugBuffer, processStart);

        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }
}
