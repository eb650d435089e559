package com.alvator.data2;

import com.alvator.arch.IDirtyState;
import org.jdom2.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data sources kept as files in the repository: tracks whether the source changed since
 * it was saved.
 */
public abstract class FileBasedDataSource implements IDataSource, IDirtyState {
	protected FileBasedDataSource() {
	}

	/** The parameters the source takes; none unless a subclass says otherwise. */
	public List<Parameter> getParameters() {
		return new ArrayList<>();
	}

	/** The ds:security element of the source's file, or null. */
	public Element getSecurity() { return m_Security; }
	public void setSecurity(Element e) { m_Security = e; setDirty(true); }

	@Override
	public abstract void pushTo(PushContext ctx, DataListener listener) throws DataException;

	@Override
	public boolean isDirty() {
		return m_Dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		m_Dirty = dirty;
		for (Listener l : new ArrayList<>(m_Listeners)) {
			l.dirtyStateChanged(this);
		}
	}

	@Override
	public void addDirtyListener(Listener l) {
		m_Listeners.add(l);
	}

	@Override
	public void removeDirtyListener(Listener l) {
		m_Listeners.remove(l);
	}

	private Element m_Security;
	private boolean m_Dirty;
	private final List<Listener> m_Listeners = new ArrayList<>();
}
