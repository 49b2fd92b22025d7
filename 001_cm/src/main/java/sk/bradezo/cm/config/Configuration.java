/*
 * Loads configuration as two layers of java.util.Properties: a required default file found on the
 * classpath and an optional file on disk whose entries override the defaults. Lookups go through
 * the override layer, which falls back to the defaults, and a missing key comes back as an empty
 * string.
 */
package sk.bradezo.cm.config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides a single method to read value of parameter in configuration file.
 *
 */
public class Configuration {

	private Properties configProperties;
	private Properties defaultConfigProperties;

	/**
	 * A null configFilePath makes both fields the same defaults object; any load failure is
	 * rethrown wrapped in a RuntimeException.
	 */
	public Configuration(String configFilePath, String defaultConfigFilePath) {
		try {
			InputStream props = Configuration.class.getClassLoader()
					.getResourceAsStream(defaultConfigFilePath);

			if (props == null) {
				throw new RuntimeException(
						"Default properties file is not accessible");
			}

			defaultConfigProperties = new Properties();
			defaultConfigProperties.load(props);
			props.close();
			
			if (configFilePath == null) {
				configProperties = defaultConfigProperties;
			}
			else {
				props = new FileInputStream(configFilePath);
				
				if (props == null) {
					throw new RuntimeException(
							"Properties file is not accessible");
				}
				
				// Passing the defaults as fallback makes getProperty answer from them for keys the
				// file lacks.
				configProperties = new Properties(defaultConfigProperties);
				configProperties.load(props);
				props.close();
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getPropertyValue(String propertyKey) {
		String res = configProperties.getProperty(propertyKey);
		// fix for null values
		if (res == null) res = "";
		return res;
	}


	/**
	 * Properties.keySet leaves out fallback entries, so both layers are merged here; the TreeSet
	 * also sorts them.
	 */
	public Set<Object> getPropertyKeys() {
		Set<Object> set = new TreeSet<Object>();
		set.addAll(configProperties.keySet());
		set.addAll(defaultConfigProperties.keySet());
		return set;
	}
}
