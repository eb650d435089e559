package com.alvator.canvas.graph;

import java.util.EnumMap;
import java.util.Map;

/** A node of a canvas graph, with its outgoing relations by type. */
public class Node {
	public Node() {
	}

	public Node(String name) {
		m_Name = name;
	}

	/** The targets of this node's relations of the given type (created empty on first use). */
	public RelCol getOutRelCol(RelType type) {
		return m_OutRels.computeIfAbsent(type, t -> new RelCol());
	}

	private String m_Name;
	private final Map<RelType, RelCol> m_OutRels = new EnumMap<>(RelType.class);
}
