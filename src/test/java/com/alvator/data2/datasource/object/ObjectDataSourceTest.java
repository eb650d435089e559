package com.alvator.data2.datasource.object;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.data2.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

public class ObjectDataSourceTest {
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
		assertEquals("who", ods.getParameters().get(0).getName());
		Events events = new Events();
		ods.pushTo(new PushContext(Map.of("who", "ann")), events);
		// a value that cannot be narrowed leaves its column null; values on the prototype are found
		assertEquals(List.of("start people", "[ann, 41]", "[bob, null]", "[cy, 7]", "end people"), events.log);
	}

	@Test
	void scriptErrorComesOutAsDataException() {
		ObjectDataSource ods = new ObjectDataSource("bad", people());
		ods.setJavaScript("function pushTo(ctx, listener) { throw new Error('boom'); }");
		RuntimeException e = assertThrows(RuntimeException.class, () -> ods.pushTo(new PushContext(), new Events()));
		assertInstanceOf(DataException.class, e.getCause());
		assertTrue(e.getCause().getMessage().contains("boom"));
	}
}
