package com.alvator.data2;

import com.alvator.arch.Elixir;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.data2.datasource.jdbc.JDBCDefinition;
import com.alvator.data2.datasource.object.ObjectDefinition;
import com.alvator.repository.RMLFileObject;
import com.alvator.repository.RMLRepository;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * The data-source repository: a data source is a ds:datasource file in the RMLRepository registered
 * in Elixir, built by the DataSourceDefinition of its type.
 */
public class DataSourceManager implements Data2Constants {
	public DataSourceManager() {
		m_Definitions.put("JDBC", new JDBCDefinition());
		m_Definitions.put("Java", new ObjectDefinition());
	}

	/**
	 * Reads the data source kept at the given repository path.
	 *
	 * @param mgr the manager the definition builds with (callers pass the manager itself)
	 * @param name the repository path of the ds:datasource file
	 */
	public IDataSource getDataSource(DataSourceManager mgr, String name) throws DataException {
		RMLRepository repository = Elixir.get(RMLRepository.class);
		RMLFileObject fo = repository == null ? null : repository.getFileJ(name);
		if (fo == null) {
			throw new DataException("Data source not found: " + name);
		}
		Element root;
		try (InputStream is = fo.getInputStream()) {
			root = new SAXBuilder().build(is).getRootElement();
		}
		catch (Exception e) {
			throw new DataException("Can't read data source " + name + ": " + e, e);
		}
		if (!"datasource".equals(root.getName()) || root.getNamespace() != NS_DATASOURCE) {
			throw new DataException(name + " is not a ds:datasource file");
		}
		String type = root.getAttributeValue("type");
		DataSourceDefinition def = m_Definitions.get(type);
		if (def == null) {
			throw new DataException(name + ": unknown data source type " + type);
		}
		return def.getDataSource(mgr, root);
	}

	private final Map<String, DataSourceDefinition> m_Definitions = new HashMap<>();
}
