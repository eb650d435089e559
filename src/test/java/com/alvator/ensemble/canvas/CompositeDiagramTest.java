/*
 * Checks that a CompositeDiagram finds its ResultGO among the elements it owns and passes its
 * dirty flag on to the source, whose dirty state it reaches through getAdapter.
 */
package com.alvator.ensemble.canvas;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import org.junit.jupiter.api.Test;

class CompositeDiagramTest {
	@Test
	void findsItsResultAndReportsAndSetsTheSourceDirtyState() {
		CompositeDataSource src = new CompositeDataSource("sales");
		CompositeDiagram diagram = new CompositeDiagram(src, "sales");
		assertNull(diagram.getResult());
		ResultGO result = new ResultGO();
		// A plain node is added first, so getResult has to skip it to reach the ResultGO.
		diagram.getOutRelCol(RelType.Owns).getTargetElements().add(new Node("input"));
		diagram.getOutRelCol(RelType.Owns).getTargetElements().add(result);
		assertSame(result, diagram.getResult());

		assertFalse(diagram.isDirty());
		diagram.setDirty();
		assertTrue(src.isDirty() && diagram.isDirty());
	}

	@Test
	void rejectsASourceWithoutDirtyState() {
		// With getAdapter answering null, the diagram has no dirty state to use, and construction
		// fails.
		CompositeDataSource noState = new CompositeDataSource("x") {
			@Override
			public <T> T getAdapter(Class<T> type) { return null; }
		};
		assertThrows(IllegalArgumentException.class, () -> new CompositeDiagram(noState, "x"));
	}
}
