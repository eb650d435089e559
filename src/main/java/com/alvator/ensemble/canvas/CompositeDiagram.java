package com.alvator.ensemble.canvas;

import com.alvator.arch.IDirtyState;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.datasource.composite.CompositeDataSource;

public class CompositeDiagram extends Diagram {
	/**
	 * The no-arg constructor leaves the data source unset, so isDirty and setDirty fail until
	 * setDirty's companion setDataSource is called.
	 */
	public CompositeDiagram() {
	}

	public CompositeDiagram(CompositeDataSource source, String name) {
		super(name);
		setDataSource(source);
	}

	/**
	* Sets the data source of this diagram and obtains its dirty state.
	*
	* @param src data source; must provide an IDirtyState adapter.
	*/
	public void setDataSource(CompositeDataSource src) {
		m_DataSource = src;
		// The dirty state is fetched once here; isDirty and setDirty rely on it being non-null, so
		// a source without the adapter is rejected at once.
		m_DirtyState = m_DataSource.getAdapter(IDirtyState.class);
		if (m_DirtyState == null) {
			throw new IllegalArgumentException("src " + m_DataSource.getClass() + " has no dirty state");
		}
	}

	/** Returns the result graphical object owned by this diagram, or null. */
	public ResultGO getResult() {
		for (Node owned : getOutRelCol(RelType.Owns).getTargetElements()) {
			if (owned instanceof ResultGO)
				return (ResultGO) owned;
		}
		return null;
	}

	public boolean isDirty() { return m_DirtyState.isDirty(); }

	public void setDirty() { m_DirtyState.setDirty(true); }

	/** Returns data source associated with this diagram. */
	public CompositeDataSource getDataSource() { return m_DataSource; }

	private CompositeDataSource m_DataSource;
	private IDirtyState m_DirtyState;
}
