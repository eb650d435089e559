package com.alvator.data2;

/** A source of records described by a schema. */
public interface IDataSource {
	String getName();

	String getDescription();

	/** The kind of the source, written as the type attribute of its ds:datasource file. */
	String getType();

	DataSchema getSchema();

	/** Pushes the records to the listener, between startData and endData. */
	void pushTo(PushContext ctx, DataListener listener) throws DataException;
}
