/*
 * Chains a JavaScriptProcessor behind a script-driven upstream source: each listener call from
 * upstream runs the node's matching script, if one is set, with next as the downstream listener,
 * and the log shows what got through.
 */
package com.alvator.data2.datasource.processor.javascript;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.object.ObjectDataSource;
import com.alvator.data2.datasource.object.ObjectDataSourceTest;
import java.util.List;
import org.junit.jupiter.api.Test;

class JSDataListenerTest {
	@Test
	void runsRecordScriptsOverTheUpstreamSourceAndPassesRecordsOn() throws Exception {
		ObjectDataSource input = new ObjectDataSource("people", ObjectDataSourceTest.people());
		// Upstream sends startData, an empty group, then records p1, p2 and p3 with ages 0, 1 and
		// 2.
		input.setJavaScript("function pushTo(ctx, l) { l.startData(this); var g = new Packages.com.alvator.data2.DataGroup();"
				+ " l.startGroup(g); l.endGroup(g);"
				+ " ['p1', 'p2', 'p3'].forEach(function (n, i) { l.processRecord(this.buildRecord({ NAME: n, AGE: i })); }, this);"
				+ " l.endData(this); }");
		JavaScriptNode node = new JavaScriptNode();
		node.setSchema(input.getSchema());
		node.setStartGroup("next.startGroup(group);");
		// group is only defined while a group script runs
		node.setProcessRecord("AGE = AGE + 10; if (NAME == '${skip}' || typeof group != 'undefined') false; else { next.processRecord(record); true; }");
		node.setEndData("next.endData(src); next.endData(src);");
		ObjectDataSourceTest.Events events = new ObjectDataSourceTest.Events();

		new JavaScriptProcessor("older", input, node).pushTo(new PushContext(java.util.Map.of("skip", "p2")), events);
		// startData has no script: forwarded with the processor as source; endData's script forwards twice
		assertEquals(List.of("start older", "group", "[p1, 10]", "[p3, 12]", "end people", "end people"), events.log);
	}
}
