package com.alvator.data2.datasource.composite;

/*
 * STAND-IN: a data source composed on a canvas diagram. This code never composes its pipeline, so
 * the source carries only its name and dirty state, and pushing it ends in a DataException.
 */

import com.alvator.arch.IAdaptable;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.PushContext;

/**
 * A data source composed on a canvas diagram. Its dirty state is reached through getAdapter.
 */
public class CompositeDataSource extends FileBasedDataSource implements IAdaptable {
	public CompositeDataSource(String name) {
		m_Name = name;
	}

	@Override
	public String getName() { return m_Name; }
	@Override
	public String getDescription() { return null; }
	@Override
	public String getType() { return "Composite"; }
	@Override
	public DataSchema getSchema() { return null; }

	/** This source as the given type (IDirtyState among them), or null. */
	@Override
	public <T> T getAdapter(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	/** No pipeline is composed here, so there is nothing to push. */
	@Override
	public void pushTo(PushContext ctx, DataListener listener) throws DataException {
		throw new DataException("Composite data source " + m_Name + " has no pipeline to run");
	}

	private final String m_Name;
}
