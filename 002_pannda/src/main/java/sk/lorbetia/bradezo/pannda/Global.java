/*
 * Holds the constants the service reads at startup and per request. These are the database
 * connection settings and data-file paths under a folder taken from the pannda.data system
 * property. They also include regular expressions for placeholder tokens, qTag part-of-speech
 * groups, Annotea annotation type names and numeric recognition codes. ONTOLOGY_FILES is a flat
 * list of name and path pairs, and Main turns it into numbered ontologies.
 */
package sk.lorbetia.bradezo.pannda;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Global {

    // backend database
    public static final String DB_DRIVER = "com.mysql.jdbc.Driver";

    /**
     * allowMultiQueries lets Database.addToCache send several INSERT statements in a single
     * execute call.
     */
    public static final String DB_URL = "jdbc:mysql://localhost:3306/pannda?allowMultiQueries=true";

    public static final String DB_LOGIN = "pannda";

    public static final String DB_PASSWORD = "<DB_PASSWORD>";

    // program constants
    public static final String PANNDA_NAMESPACE = "http://annotations.example/pannda/v1/";

    // file paths, in the data folder given by the system property pannda.data (ending with a separator)
    public static final String DATA_FOLDER = System.getProperty("pannda.data", "C:\\Pannda\\");

    /**
     * Built by plain concatenation when the class loads, so the data folder is fixed for the life
     * of the JVM.
     */
    public static final String ONTO_CM_PROPERTY_FILE = DATA_FOLDER + "OntoCM.properties";

    /**
     * Entries come in pairs: an even index holds the name and the next index holds the path. Main
     * steps by 2 and uses i/2 as the ontology id, so regions is id 0. Each new ontology must add
     * both elements.
     */
    public static final String[] ONTOLOGY_FILES = {
            // ontology name, path to file
            "regions", DATA_FOLDER + "region.rdf-xml.owl"

    };

    public static final String POS_TAGGER_FILES = DATA_FOLDER + "qtag-eng";

    public static final String GENERIC_PATTERNS_FILE = DATA_FOLDER + "regexp.patterns";


    // pattern matching
    public static final String PATTERN_CONCEPT_REGEXP = "<CONCEPT(:([a-zA-Z\\\\$]+))?>";
    /**
     * Matches <CONCEPT> or <CONCEPT:name>, where the name is letters, backslash or $, and group 2
     * holds it: <CONCEPT:city> gives city, plain <CONCEPT> gives null.
     */
    public static final Pattern PATTERN_CONCEPT = Pattern.compile(PATTERN_CONCEPT_REGEXP);

    public static final String PATTERN_INSTANCE_REGEXP = "<INSTANCE(:([a-zA-Z\\\\$]+))?>";
    /**
     * Same shape as PATTERN_CONCEPT, with INSTANCE as the tag; the name again is in group 2.
     */
    public static final Pattern PATTERN_INSTANCE = Pattern.compile(PATTERN_INSTANCE_REGEXP);

    public static final String PATTERN_ANY_REGEXP = "<ANY(:([a-zA-Z\\\\$]+))?>";
    /**
     * Same shape again for the ANY tag.
     */
    public static final Pattern PATTERN_ANY = Pattern.compile(PATTERN_ANY_REGEXP);

    /**
     * Kept as strings rather than compiled Patterns, unlike the three tag patterns above.
     */
    public static final String REGEXP_CONCEPT_ONE_WORD = "([a-zA-Z]+\\\\b)";
    public static final String REGEXP_CONCEPT_TWO_WORDS = "([a-zA-Z]+[\\\\s]+[\\\\w]+\\\\b)";

    public static final String REGEXP_INSTANCE_ONE_WORD = "([a-zA-Z]+\\\\b)";
    public static final String REGEXP_INSTANCE_TWO_WORDS = "([a-zA-Z]+[\\\\s]+[\\\\w]+\\\\b)";

    public static final float COSINE_SIMILARITY_TRESHOLD = 0.8f;


    // parts of speach
    public static final String PART_OF_SPEACH_NOUN = "noun"; // e.g. car
    public static final String PART_OF_SPEACH_PRONOUN = "pronoun"; // e.g. he,
    // that, i,
    // we, she,
    // which,
    // something
    public static final String PART_OF_SPEACH_VERB = "verb"; // e.g. fly, love,
    // run
    public static final String PART_OF_SPEACH_ADVERB = "adverb"; // e.g. nicely,
    // close,
    // fast
    public static final String PART_OF_SPEACH_ADJECTIVE = "adjective"; // e.g.
    // awful,
    // beautiful,
    // angry

    // qTag codes
    public static final java.util.List<String> PART_OF_SPEACH_NOUNS = Arrays.asList("NN", "NNS", "NP", "NPS");
    /**
     * No qTag code appears in more than one of these five lists. The lists come from
     * Arrays.asList, so they are fixed-size: add throws, but set still changes an element.
     */
    public static final java.util.List<String> PART_OF_SPEACH_PRONOUNS = Arrays.asList("PN", "PP", "PP$", "PPX", "WP",
            "WP$");
    public static final java.util.List<String> PART_OF_SPEACH_VERBS = Arrays.asList("VB", "VBD", "VBG", "VBN", "VBZ");
    public static final java.util.List<String> PART_OF_SPEACH_ADVERBS = Arrays.asList("RB", "RBR", "RBS", "RP");
    public static final java.util.List<String> PART_OF_SPEACH_ADJECTIVES = Arrays.asList("JJ", "JJR", "JJS");

    // Annotation TYPES
    public static final String ANNOTEA_TYPE_COMMENT = "Comment";
    public static final String ANNOTEA_TYPE_SEEALSO = "SeeAlso";
    public static final String ANNOTEA_TYPE_QUESTION = "Question";
    public static final String ANNOTEA_TYPE_EXPLANATION = "Explanation";
    public static final String ANNOTEA_TYPE_EXAMPLE = "Example";
    public static final String ANNOTEA_TYPE_CHANGE = "Change";
    public static final String ANNOTEA_TYPE_ADVICE = "Advice";

    /**
     * Gathers all seven type names in declaration order; as an array, its elements can still be
     * reassigned by any caller.
     */
    public static final String[] ANNOTEA_TYPES = new String[]{ANNOTEA_TYPE_COMMENT, ANNOTEA_TYPE_SEEALSO,
            ANNOTEA_TYPE_QUESTION, ANNOTEA_TYPE_EXPLANATION, ANNOTEA_TYPE_EXAMPLE, ANNOTEA_TYPE_CHANGE,
            ANNOTEA_TYPE_ADVICE};

    /**
     * Five distinct codes, 0 through 4, naming how an annotation was found.
     */
    public static final int RECOGNIZED_BY_INDIVIDUAL_LABEL = 0;
    public static final int RECOGNIZED_BY_CONCEPT_LABEL = 1;
    public static final int RECOGNIZED_BY_GENERIC_PATTERN = 2;
    public static final int RECOGNIZED_BY_CONCEPT_PATTERN = 3;
    public static final int RECOGNIZED_BY_INSTANCE_PATTERN = 4;
}
