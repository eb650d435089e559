package com.alvator.data2.datasource.object;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

/**
 * Reads and writes the ds:datasource XML for a script data source (type Java): its schema, its
 * security and the script in a ds:script element.
 */
public class ObjectDefinition extends DataSourceDefinition {
	@Override
	public IDataSource getDataSource(DataSourceManager repository, Element root) throws DataException {
		ObjectDataSource ods = new ObjectDataSource(root.getAttributeValue("name"),
				loadSchema(root.getChild("schema", NS_DATASOURCE)));
		ods.setDescription(root.getAttributeValue("description"));
		ods.setSecurity(loadSecurity(root));
		ods.setJavaScript(root.getChildText(SCRIPT, NS_DATASOURCE));
		return ods;
	}

	@Override
	public Element setDataSource(IDataSource dataSource) {
		ObjectDataSource ods = (ObjectDataSource)dataSource;
		Element root = defineDataSource(ods);
		saveSchema(ods.getSchema(), root);
		saveSecurity(ods.getSecurity(), root);
		Element eScript = new Element(SCRIPT, NS_DATASOURCE);
		eScript.setText(ods.getJavaScript());
		root.addContent(eScript);
		return root;
	}

	public static final String SCRIPT = "script";
}
