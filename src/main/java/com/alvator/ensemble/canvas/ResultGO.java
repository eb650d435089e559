package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;

/** The graphical object of a composite diagram standing for its result. */
public class ResultGO extends Node {
}
