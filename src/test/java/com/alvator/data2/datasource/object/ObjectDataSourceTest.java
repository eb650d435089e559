/*
 * Tests a data source whose records come from a user JavaScript pushTo function: the script calls
 * the listener itself and turns script objects into records through buildRecord, narrowed to the
 * people schema. Events logs every listener call as a string, so a whole event sequence can be
 * compared as one list. The last test loads a stored .ds file through a folder repository and
 * renders a report over it, so it registers Elixir services first and clears them afterwards.
 */
package com.alvator.data2.datasource.object;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.arch.Elixir;
import com.alvator.arch.MimeType;
import com.alvator.data2.*;
import com.alvator.report2.ReportEngine;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.repository.FolderRepository;
import com.alvator.repository.RMLRepository;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

public class ObjectDataSourceTest {
	/**
	 * Column order fixes the order of values in each logged record, NAME then AGE.
	 */
	public static DataSchema people() {
		DataSchema schema = new DataSchema();
		schema.addColumn("NAME", DataType.STRING);
		schema.addColumn("AGE", DataType.LONG);
		return schema;
	}

	/** Records the events it receives. */
	public static class Events implements DataListener {
		public final List<String> log = new ArrayList<>();
		public void startData(IDataSource ds) { log.add("start " + ds.getName()); }
		public void startGroup(DataGroup grp) { log.add("group"); }
		public boolean processRecord(DataRecord rec) { log.add(Arrays.toString(rec.getData())); return true; }
		public void endGroup(DataGroup grp) { log.add("end group"); }
		public void endData(IDataSource ds) { log.add("end " + ds.getName()); }
	}

	@Test
	void userScriptPushesItsObjectsAsRecords() {
		ObjectDataSource ods = new ObjectDataSource("people", people());
		ods.setJavaScript("function pushTo(ctx, listener) {\n"
				+ "  listener.startData(this);\n"
				+ "  listener.processRecord(this.buildRecord({ NAME: '${who}', AGE: 41 }));\n"
				+ "  listener.processRecord(this.buildRecord({ NAME: 'bob', AGE: 'old' }));\n"
				+ "  listener.processRecord(this.buildRecord(Object.create({ NAME: 'cy', AGE: 7 })));\n"
				+ "  listener.endData(this);\n"
				+ "}");
		// The ${who} placeholder in the script is picked up as a declared parameter named who.
		assertEquals("who", ods.getParameters().get(0).getName());
		Events events = new Events();
		// The context supplies who = ann, which replaces the placeholder, so the first record logs
		// as [ann, 41].
		ods.pushTo(new PushContext(Map.of("who", "ann")), events);
		// a value that cannot be narrowed leaves its column null; values on the prototype are found
		assertEquals(List.of("start people", "[ann, 41]", "[bob, null]", "[cy, 7]", "end people"), events.log);
	}

	@Test
	void scriptErrorComesOutAsDataException() {
		ObjectDataSource ods = new ObjectDataSource("bad", people());
		ods.setJavaScript("function pushTo(ctx, listener) { throw new Error('boom'); }");
		// The script's Error reaches the caller as a RuntimeException wrapping a DataException
		// whose message carries the script text 'boom'.
		RuntimeException e = assertThrows(RuntimeException.class, () -> ods.pushTo(new PushContext(), new Events()));
		assertInstanceOf(DataException.class, e.getCause());
		assertTrue(e.getCause().getMessage().contains("boom"));
	}

	@Test
	void reportRendersTheRecordsOfAScriptDataSourceFile() throws Exception {
		Elixir.register(RMLRepository.class, new FolderRepository(new File(getClass().getResource("/render/repo").toURI())));
		Elixir.register(DataSourceManager.class, new DataSourceManager());
		try {
			DataSourceManager mgr = Elixir.get(DataSourceManager.class);
			XMLOutputter out = new XMLOutputter(Format.getCompactFormat());
			// Writing the loaded data source back through ObjectDefinition must give the same
			// compact XML as the stored file.
			assertEquals(out.outputString(new SAXBuilder().build(getClass().getResource("/render/repo/data/people.ds")).getRootElement()),
					out.outputString(new ObjectDefinition().setDataSource(mgr.getDataSource(mgr, "/data/people.ds"))));

			RawReport report = ReportEngine.getRawReport("/reports/orders.rml");
			// The report's orders source is pointed at the script file, so its rows are expected
			// to show dan, eve and fay.
			report.getDataSource("orders").setDataSourceName("/data/people.ds");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ReportEngine.renderRML(report, new MimeType("text/html"), bytes, scala.collection.immutable.Map$.MODULE$.empty());
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			// Skips entries until page1.html; if it never appears, getNextEntry returns null and
			// the loop throws, failing the test.
			while (!zip.getNextEntry().getName().equals("page1.html")) {}
			String page = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains(">dan<") && page.contains(">eve<") && page.contains(">fay<"), page);
		}
		finally {
			// Both services are registered as null in finally, even after a failed assertion, so
			// later tests do not run against the ones set here.
			Elixir.register(RMLRepository.class, null);
			Elixir.register(DataSourceManager.class, null);
		}
	}
}
