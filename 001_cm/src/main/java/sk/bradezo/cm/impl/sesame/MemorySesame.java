/*
 * Wraps a Sesame RDF repository behind the IOntoMemory interface, so callers can query, export and
 * change it without touching Sesame types. initialize must be called before anything else. It
 * reads the configuration once, opens a remote, in-memory or file-backed repository, loads any
 * autoload files and builds the namespace prefix map. From that map it also builds the RDQL and
 * SeRQL namespace clauses that query and queryGraph append to every query text. Results come back
 * wrapped in ResultRowsSesame and GraphSesame, and addGraph and removeGraph only accept graphs of
 * that GraphSesame kind.
 */
package sk.bradezo.cm.impl.sesame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.openrdf.model.Graph;
import org.openrdf.sesame.Sesame;
import org.openrdf.sesame.admin.AdminListener;
import org.openrdf.sesame.admin.DummyAdminListener;
import org.openrdf.sesame.admin.StdOutAdminListener;
import org.openrdf.sesame.config.RepositoryConfig;
import org.openrdf.sesame.config.SailConfig;
import org.openrdf.sesame.constants.QueryLanguage;
import org.openrdf.sesame.constants.RDFFormat;
import org.openrdf.sesame.query.QueryResultsTable;
import org.openrdf.sesame.repository.SesameRepository;
import org.openrdf.sesame.repository.SesameService;
import org.openrdf.sesame.repository.local.LocalService;
import org.openrdf.sesame.sailimpl.memory.RdfRepositoryConfig;
import org.openrdf.sesame.sailimpl.memory.RdfSchemaRepositoryConfig;

import sk.bradezo.cm.IGraph;
import sk.bradezo.cm.IOntoMemory;
import sk.bradezo.cm.IResultRows;
import sk.bradezo.cm.config.Configuration;

public class MemorySesame implements IOntoMemory {

	/**
	 * Passed to Configuration together with the caller's property file in initialize.
	 */
	private static final String DEFAULT_CONFIG_FILE = "sk/bradezo/cm/DefaultOntoMemoryConfig.properties";

	/**
	 * Property key prefix: a key NS_SHORTCUT_x holds the shortcut for namespace x, and NS_URI_x
	 * holds its URI.
	 */
	private static final String NS_SHORTCUT	= "NS_SHORTCUT_";

	private static final String NS_URI = "NS_URI_";

	private Configuration config = null;

	private SesameRepository repository = null;

	/**
	 * Maps a shortcut to its full namespace URI; it stays null until initialize has run.
	 */
	private Map<String, String> ontologyPrefixes;

	/**
	 * Namespace clause added to the end of each RDQL query, built once in initialize, or empty
	 * when no prefixes are configured.
	 */
	String usingRDQL;

	String usingSeRQL;

	private boolean inferencing = false;

	private static MemorySesame theInstance = null;

	public static MemorySesame getSingletonInstance() {
		return getSingletonInstance(null);
	}

	/**
	 * A single shared instance is created lazily, but each call overwrites its default directory.
	 * The public no-argument variant therefore resets it to null every time.
	 */
	private static MemorySesame getSingletonInstance(final String aDefaultDirectory) {
		if (MemorySesame.theInstance == null) {
			MemorySesame.theInstance = new MemorySesame();
		}
		MemorySesame.theInstance.setDefaultDirectory(aDefaultDirectory);
		return MemorySesame.theInstance;
	}

	private String defaultDirectory;

	public MemorySesame() {
		setDefaultDirectory(null);
	}

	public MemorySesame(final String aDefaultDirectory) {
		setDefaultDirectory(aDefaultDirectory);
	}

	private void setDefaultDirectory(final String aDefaultDirectory) {
		defaultDirectory = aDefaultDirectory;
	}

	/**
	 * Does its work only while config is null, so later calls are no-ops. If any step fails,
	 * config and repository are cleared before rethrowing, which lets a later call try again from
	 * scratch.
	 */
	@Override
	public void initialize(final String aPropertyFile) {
		try {
			if (config == null) {
				config = new Configuration(aPropertyFile, DEFAULT_CONFIG_FILE);

				if (!config.getPropertyValue("ONTOLOGY_SERVER").
						equals("sesame")){
					throw new RuntimeException("Corporate memory configuration: The only server supported is Sesame.");
				}

				if (config.getPropertyValue("SESAME_INFERENCING").equals("1")){
					inferencing=true;
				}

				// Three repository kinds are picked by REPOSITORY_TYPE. "server" logs in to a
				// remote Sesame service. "local" with an empty REPOSITORY_LOCAL_FILE_STORE gives
				// an empty in-memory repository. "local" with a file gives a memory store backed
				// by that file. Any other value throws.
				if (config.getPropertyValue("REPOSITORY_TYPE").
						equals("server")){

					// login to a remote Sesame server
					final String server =config.getPropertyValue("SESAME_SERVER");
					final URL sesameServerURL = new URL(server);
					final SesameService service = Sesame.getService(sesameServerURL);

					final String user =config.getPropertyValue("SESAME_USER");
					// Both the user and the password must be non-empty before login is attempted.
					if (user.equals("")){
						throw new RuntimeException("Unknown Sesame server user");
					}

					final String password = config.getPropertyValue("SESAME_PASSWORD");
					if (password.equals("")){
						throw new RuntimeException("Unknown Sesame server user password");
					}

					service.login(user,password);
					repository = service.getRepository(config.getPropertyValue("SESAME_REPOSITORY_ID"));
				}
				else if (config.getPropertyValue("REPOSITORY_TYPE").
						equals("local")&&config.getPropertyValue("REPOSITORY_LOCAL_FILE_STORE").equals("")){
					// empty in-memory repository
					final LocalService service = Sesame.getService();
					repository = service.createRepository(config.getPropertyValue("SESAME_REPOSITORY_ID"), inferencing);
				}
				else if (config.getPropertyValue("REPOSITORY_TYPE").
						equals("local")){

					final String localFile =config.getPropertyValue("REPOSITORY_LOCAL_FILE_STORE");
					final LocalService service = Sesame.getService();

					// repository configuration
					final RepositoryConfig repConfig = new RepositoryConfig (config.getPropertyValue("SESAME_REPOSITORY_ID"));
					SailConfig syncSail = null;
					SailConfig memSail = null;
					// The schema-aware sail variants are used when inferencing is on, and the
					// plain RDF ones otherwise. Both variants read the store file as RDF/XML.
					if(inferencing){
						syncSail = new SailConfig("org.openrdf.sesame.sailimpl.sync.SyncRdfSchemaRepository");
						memSail = new RdfSchemaRepositoryConfig(localFile, RDFFormat.RDFXML);
					}
					else {
						syncSail = new SailConfig("org.openrdf.sesame.sailimpl.sync.SyncRdfRepository");
						memSail = new RdfRepositoryConfig(localFile, RDFFormat.RDFXML);
					}
					// The sync sail is added first and the memory sail second.
					repConfig.addSail(syncSail);
					repConfig.addSail(memSail);
					repConfig.setWorldReadable(true);
					repConfig.setWorldWriteable(true);
					repository = service.createRepository(repConfig);
				}
				else {
					throw new RuntimeException("Corporate memory configuration: Unknown Sesame repository type.");
				}

				// load data from file
				String autoload = config.getPropertyValue("REPOSITORY_AUTOLOAD");
				// REPOSITORY_AUTOLOAD is a list of file names, each ended by ';', loaded as
				// RDF/XML without messages. For "a.rdf;b.rdf;" it loads a.rdf and then b.rdf; any
				// text after the last ';' is not loaded.
				if (!autoload.equals("")){

					int idx = autoload.indexOf(";");
					while (idx>-1){
						String fName = autoload.substring(0, idx);
						if (defaultDirectory != null) {
							// The default directory is joined by plain concatenation, so "data/"
							// plus "a.rdf" gives "data/a.rdf".
							fName = defaultDirectory + fName;
						}
						autoload = autoload.substring(idx+1);
						addDataFromFile(fName, IOntoMemory.FileFormat.RDFXML, false);
						idx = autoload.indexOf(";");
					}
				}


				//Namespace shortcuts
				ontologyPrefixes = new HashMap<String, String>();

				final String base = config.getPropertyValue("NAMESPACES_BASE");
				if (base==null){
					throw new RuntimeException("Unknown ontology prefixes base");
				}

				// For each NS_SHORTCUT_x key, the shortcut value is mapped to the value of
				// NS_URI_x. A URI starting with "http:" is used as it is; any other URI is
				// prefixed with NAMESPACES_BASE. For example, base "B" and URI "onto#" give
				// "Bonto#".
				for (Object key: config.getPropertyKeys()){

					if (key.toString().startsWith(NS_SHORTCUT)){

						final String nsName = key.toString().substring(NS_SHORTCUT.length());
						if (nsName==null){
							throw new RuntimeException("Unknown ontology key2");
						}

						final String uri = config.getPropertyValue(NS_URI+nsName);
						if (uri == null){
							throw new RuntimeException("Unknown ontology prefixe uri");
						}

						if (uri.startsWith("http:")){
							ontologyPrefixes.put(config.getPropertyValue(NS_SHORTCUT+nsName), uri);
						} else {
							ontologyPrefixes.put(config.getPropertyValue(NS_SHORTCUT+nsName), base+uri);
						}
					}
				}

				// Entries are joined with ",\n  ". Prefixes (f,U1) and (g,U2) give the RDQL text
				// "\nUSING\n  f FOR <U1>,\n  g FOR <U2>" and the SeRQL text "\nUSING NAMESPACE\n
				// f = <U1>,\n  g = <U2>". Their order follows HashMap iteration.
				for (final Map.Entry<String, String> ns : ontologyPrefixes.entrySet()) {
					if (usingRDQL == null) {
						usingRDQL = "  ";
					} else {
						usingRDQL += ",\n  ";
					}
					usingRDQL += ns.getKey() + " FOR <" + ns.getValue()+ ">";
					if (usingSeRQL == null) {
						usingSeRQL = "  ";
					} else {
						usingSeRQL += ",\n  ";
					}
					usingSeRQL += ns.getKey() + " = <" + ns.getValue() + ">";
				}
				if (usingRDQL == null) {
					usingRDQL = "";
				} else {
					usingRDQL = "\nUSING\n"	+ usingRDQL;
				}
				if (usingSeRQL == null) {
					usingSeRQL = "";
				} else {
					usingSeRQL = "\nUSING NAMESPACE\n" + usingSeRQL;
				}
			}
		} catch (final Exception e) {
			config = null;
			repository = null;
			throw new RuntimeException(e);
		}
	}

	@Override
	public IResultRows query(final String aQuery, final IOntoMemory.Lang aLanguage) {

		if (config == null){
			throw new RuntimeException("Sesame memory was not initialized.");
		}

		QueryResultsTable data;
		try {
			// The namespace clause for the chosen language is appended directly after the query
			// text. A failure is rethrown with both the query and the clause in its message.
			data = repository.performTableQuery(getSesameLanguage(aLanguage), aQuery + getSesameUsing(aLanguage));
		} catch (final Exception e) {
			throw new RuntimeException("QUERY: " + aQuery + "\nUSING: " + getSesameUsing(aLanguage), e);
		}

		final ResultRowsSesame res = new ResultRowsSesame();
		res.setRows(data);
		return  res;
	}

	private QueryLanguage getSesameLanguage(final IOntoMemory.Lang lang) {
		QueryLanguage langSesame=null;
		switch(lang){
		case SERQL:langSesame= QueryLanguage.SERQL;
		break;
		case RDQL: langSesame= QueryLanguage.RDQL;
		break;
		case RQL: langSesame= QueryLanguage.RQL;
		break;
		default: throw new RuntimeException("Unknown language");
		}
		return langSesame;
	}

	/**
	 * Only SERQL and RDQL have a namespace clause; an RQL query is sent as it is.
	 */
	private String getSesameUsing(final IOntoMemory.Lang lang) {
		String using=null;
		switch(lang){
		case SERQL:using= usingSeRQL;
		break;
		case RDQL: using= usingRDQL;
		break;
		case RQL: using= "";
		break;
		default: throw new RuntimeException("Unknown language");
		}
		return using;
	}

	@Override
	public Map<String, String>  getOntologyPrefixes() {
		return ontologyPrefixes;
	}

	/**
	 * Returns the first namespace, in map iteration order, that the URI starts with, rewritten as
	 * "shortcut:rest". With f mapped to U1, "U1Person" becomes "f:Person". If no namespace
	 * matches, the URI is returned unchanged.
	 */
	@Override
	public String getShortcutURI(final String originalURI) {
		for (final Map.Entry<String, String> pref : ontologyPrefixes.entrySet()) {
			if (originalURI.startsWith(pref.getValue())){
				return pref.getKey() + ":" + originalURI.substring(pref.getValue().length());
			}
		}
		return originalURI;
	}

	/**
	 * Only an exact shortcut match counts; an unknown shortcut throws instead of returning null.
	 */
	@Override
	public String getFullNamespace(final String aShortcutNS) {
		for (final Map.Entry<String, String> pref : ontologyPrefixes.entrySet()) {
			if (aShortcutNS.equals(pref.getKey())){
				return pref.getValue();
			}
		}
		throw new RuntimeException("Unknown namespace shortcut: "+aShortcutNS);
	}

	@Override
	public IGraph queryGraph(String aQuery, final IOntoMemory.Lang aLanguage) {
		// Unlike query, a space separates the query text from the namespace clause here.
		aQuery = aQuery + " " + getSesameUsing(aLanguage);
		Graph data;
		try {
			data = repository.performGraphQuery(getSesameLanguage(aLanguage), aQuery);
		} catch (final Exception e) {
			throw new RuntimeException("QUERY: " + aQuery, e);
		}
		return new GraphSesame(data);
	}

	@Override
	public void exportDB(final String outputDir, final IOntoMemory.FileFormat format) {
		// The format enum's name, lowercased, is looked up as a Sesame RDFFormat value.
		final RDFFormat curFormat = RDFFormat.forValue(format.toString().toLowerCase());
		try {
			final InputStream inStr = repository.extractRDF(curFormat, false, true, true, true);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(inStr));
			// outputDir is used as the path of the output file itself. Lines are copied one at a
			// time, each written with "\n", so the file always uses "\n" line endings.
			final FileWriter writer = new FileWriter(outputDir);
			String currentLine = null;
			while ( (currentLine = reader.readLine()) != null){
				writer.write(currentLine + "\n");
			}
			inStr.close();
			reader.close();
			writer.close();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void removeGraph(final IGraph aGraph) {
		try {
			// Only graphs created in this package as GraphSesame are accepted; any other IGraph
			// fails the cast, and the error is rethrown wrapped.
			final GraphSesame castedGraph	= (GraphSesame) aGraph;
			repository.removeGraph(castedGraph.getGraph());
		} catch (final Exception e){
			throw new RuntimeException(e);
		}
	}

	@Override
	public void addGraph(final IGraph aGraph) {
		try {
			final GraphSesame castedGraph = (GraphSesame) aGraph;
			repository.addGraph(castedGraph.getGraph(), true);
		} catch (final Exception e){
			throw new RuntimeException(e);
		}
	}

	@Override
	public void addDataFromFile(final String dataFilePath, final IOntoMemory.FileFormat format, final boolean aOutputMessages) {
		// Progress messages go to standard output only when aOutputMessages is true; otherwise a
		// listener that discards them is used.
		AdminListener al = null;
		if (aOutputMessages) {
			al = new StdOutAdminListener();
		} else {
			al = new DummyAdminListener();
		}
		try {
			repository.addData(new File(dataFilePath), "", RDFFormat
					.forValue(format.toString().toLowerCase()), true, al);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True only when SESAME_INFERENCING was "1" during initialize.
	 */
	public boolean inferencing(){
		return inferencing;
	}

}
