package com.alvator.canvas.graph;

/** The kind of a relation from one node to others. */
public enum RelType {
	Owns
}
