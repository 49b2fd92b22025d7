package sk.bradezo.cm;

import java.util.Map;

/**
 * This interface represents ontological memory allowing handling of resources:
 * - on one side there is ability to query for resouces  
 * - on the other side there is ability to add statement lists to memory
 * also raw interfaces for ontology management are provided
 * 
 * 
 */
public interface IOntoMemory {

	/**
	 * Serialization formats for exporting the memory and loading files into it.
	 */
	public static enum FileFormat {
		RDFXML, NTRIPLES, N3, TURTLE
	}
	
	/**
	 * Query languages accepted by query and queryGraph.
	 */
	public static enum Lang {
		SERQL, RDQL, RQL
	}

	public Map<String, String> getOntologyPrefixes();

	public String getShortcutURI(String shortcut);
	
	/**
	 * Answers the query as a table of rows.
	 */
	public IResultRows query(String query, Lang lang);
	
	/**
	 * Answers the query as a statement list instead of a table.
	 */
	public IGraph queryGraph(String query, Lang lang);
	
	public void exportDB(String exportFileName, FileFormat format);
	
	public void initialize(String connectionParamsFile);
	
	public void removeGraph(IGraph graph);
	
	public void addGraph(IGraph graph);

	public void addDataFromFile(String totalFilePath, FileFormat filetype, boolean verify);

	public String getFullNamespace(String shortcut);

	/**
	 * Reports whether the memory applies inferencing.
	 */
	public boolean inferencing();

}
