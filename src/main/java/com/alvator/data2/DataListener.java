package com.alvator.data2;

/** Receives the records a data source pushes. */
public interface DataListener {
	void startData(IDataSource ds);

	void startGroup(DataGroup grp);

	/** @return false to ask the source to stop pushing */
	boolean processRecord(DataRecord rec);

	void endGroup(DataGroup grp);

	void endData(IDataSource ds);
}
