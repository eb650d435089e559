package com.alvator.canvas.corego;

import com.alvator.canvas.graph.Node;

/** A diagram: a named node that owns the graphical objects drawn on it. */
public class Diagram extends Node {
	public Diagram() {
	}

	public Diagram(String name) {
		super(name);
	}
}
