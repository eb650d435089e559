package com.alvator.data2;

import org.jdom2.Namespace;

/**
 * Constants shared by the data-source definitions. JDOM 2 interns namespaces by prefix and URI, so
 * a ds:datasource element parsed from a file carries this very instance.
 */
public interface Data2Constants {
	Namespace NS_DATASOURCE = Namespace.getNamespace("ds", "urn:alvator:data2:datasource");
}
