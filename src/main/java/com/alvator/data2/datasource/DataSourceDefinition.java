package com.alvator.data2.datasource;

import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;

import org.jdom2.Element;

/**
 * Reads a kind of data source from its ds:datasource element and writes it back. The schema is kept
 * as ds:schema with a ds:column (name, type) per column; the security as the ds:security element
 * itself.
 */
public abstract class DataSourceDefinition implements Data2Constants {
	public abstract IDataSource getDataSource(DataSourceManager mgr, Element root) throws DataException;

	public abstract Element setDataSource(IDataSource dataSource);

	protected DataSchema loadSchema(Element schemaEl) throws DataException {
		DataSchema schema = new DataSchema();
		for (Element col : schemaEl.getChildren("column", NS_DATASOURCE)) {
			String name = col.getAttributeValue("name");
			if (name == null) {
				throw new DataException("Schema column without a name");
			}
			try {
				schema.addColumn(name, DataType.forName(col.getAttributeValue("type")));
			}
			catch (IllegalArgumentException e) {
				throw new DataException("Column " + name + ": " + e.getMessage(), e);
			}
		}
		return schema;
	}

	protected void saveSchema(DataSchema schema, Element root) {
		Element eSchema = new Element("schema", NS_DATASOURCE);
		for (int i = 0; i < schema.getColumnCount(); i++) {
			Element col = new Element("column", NS_DATASOURCE);
			col.setAttribute("name", schema.getColumnName(i));
			col.setAttribute("type", schema.getColumnType(i).getTypeName());
			eSchema.addContent(col);
		}
		root.addContent(eSchema);
	}

	/** The ds:security element of the root (a copy), or null. */
	protected Element loadSecurity(Element root) {
		Element e = root.getChild("security", NS_DATASOURCE);
		return e == null ? null : e.clone();
	}

	protected void saveSecurity(Element security, Element root) {
		if (security != null) {
			root.addContent(security.clone());
		}
	}

	/** The ds:datasource root element with the source's name, description and type. */
	protected Element defineDataSource(IDataSource ds) {
		Element root = new Element("datasource", NS_DATASOURCE);
		setAttribute(root, "name", ds.getName());
		setAttribute(root, "description", ds.getDescription());
		setAttribute(root, "type", ds.getType());
		return root;
	}

	/** Sets the attribute; a null value writes none. */
	protected void setAttribute(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	protected void setAttribute(Element e, String name, boolean value) {
		e.setAttribute(name, value ? "Yes" : "No");
	}
}
