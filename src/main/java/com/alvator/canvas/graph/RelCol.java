package com.alvator.canvas.graph;

import java.util.ArrayList;
import java.util.List;

/** The target nodes of one node's relations of one type. */
public class RelCol {
	public List<Node> getTargetElements() {
		return m_Targets;
	}

	private final List<Node> m_Targets = new ArrayList<>();
}
