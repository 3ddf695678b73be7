/*
 * Models one node of a search. A node holds a status, a key/value state, info entries, numbered
 * notes, parent links labeled with an operator description, a set of lazy children and
 * per-interaction counters. Most mutators change the field and then synchronously call every
 * SearchNodeListener. Lazy-child and counter changes notify no one. The getters for state, info
 * and parents return copies. Each status value maps to one listener callback, and NOTHING is
 * reported as onRevertCreation.
 */
package visualizer.gsgm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SearchNode
{

	public static enum Status
	{
		DEAD_END, VISITED, EXPANDED, NOTHING, REOPENED
	}

	private Status status = Status.NOTHING;
	private int id;
	private Map<String, String> state = new HashMap<String, String>();
	private Map<Integer, String> parents = new HashMap<>();
	private Set<String> lazyChildren = new HashSet<String>();//states that the current node allows lazy generation for

	static public enum StateInteractions
	{
		EXPANDED, DEAD_END, VISITED, CONTEXT_EVALUATED, REOPENED
	}

	/**
	 * Every key is seeded with 0 in the constructor. Without that, get in
	 * incrementStateInteraction would return null and the unboxing would throw.
	 */
	private Map<StateInteractions, Integer> stateInteractions = new HashMap<>();

	private Set<SearchNodeListener> listeners;
	private Map<Integer, String> notes;

	private Map<String, String> info;
	/**
	 * Holds the last note id handed out. Ids start at 1 and are not reused after a note is
	 * removed.
	 */
	private int noteId;

	public SearchNode(int id)
	{
		stateInteractions.put(StateInteractions.EXPANDED, 0);
		stateInteractions.put(StateInteractions.DEAD_END, 0);
		stateInteractions.put(StateInteractions.VISITED, 0);
		stateInteractions.put(StateInteractions.CONTEXT_EVALUATED, 0);
		stateInteractions.put(StateInteractions.REOPENED, 0);

		listeners = new HashSet<>();
		notes = new HashMap<>();
		info = new HashMap<>();
		noteId = 0;

		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void addListener(SearchNodeListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(SearchNodeListener listener)
	{
		if (listeners.contains(listener))
		{
			listeners.remove(listener);
		}
	}

////////
//////// listener notifiers
////////

	private void notifyVisit()
	{
		listeners.forEach(listener -> listener.onVisit(this));
	}

	private void notifyDeadEnd()
	{
		listeners.forEach(listener -> listener.onDeadEnd(this));
	}

	private void notifyExpanded()
	{
		listeners.forEach(listener -> listener.onExpanded(this));
	}

	private void notifyReopened()
	{
		listeners.forEach(listener -> listener.onReopened(this));
	}

	private void notifyRevertCreation()
	{
		listeners.forEach(listener -> listener.onRevertCreation(this));
	}

	private void notifyAddedParent(int id, String opDesc)
	{
		listeners.forEach(listener -> listener.onAddedParent(this, id, opDesc));
	}

	private void notifyRemovedParent(int id)
	{
		listeners.forEach(listener -> listener.onRemovedParent(this, id));
	}

	private void notifyNoteAdded(String note)
	{
		listeners.forEach(listener -> listener.onNoteAdded(this, note));
	}

	private void notifyNoteRemoved(String note)
	{
		listeners.forEach(listener -> listener.onNoteRemoved(this, note));
	}

	private void notifyStateUpdated()
	{
		listeners.forEach(listener -> listener.onStateChanged(this));
	}

	private void notifyInfoUpdated(String key, String val)
	{
		listeners.forEach(listener -> listener.onInfoChanged(this, key, val));
	}

	private void notifyInfoRemoved(String key)
	{
		listeners.forEach(listener -> listener.onInfoRemoved(this, key));
	}

///////
/////// internal state
///////

	public void clearState()
	{
		state.clear();
		notifyStateUpdated();
	}

	public Map<String, String> cloneState()
	{
		return new HashMap<String, String>(state);
	}

	public void addStateVar(String key, String val)
	{
		state.put(key, val);
		notifyStateUpdated();
	}

	public Map<String, String> getState()
	{
		return new HashMap<String, String>(state);
	}

	/**
	 * An unknown id is ignored without notification. Listeners receive the note text, not the id.
	 */
	public void removeNote(int key)
	{
		if (notes.containsKey(key))
		{
			String note = notes.get(key);
			notes.remove(key);
			notifyNoteRemoved(note);
		}
	}

	public int createNote(String val)
	{
		// The pre-increment makes the first note id 1 and the second 2. Removing note 1 does not
		// free that id.
		notes.put(++noteId, val);

		notifyNoteAdded(val);
		return noteId;
	}

	public boolean hasInfo(String key)
	{
		return info.containsKey(key);
	}

	public String getInfo(String key)
	{
		return info.get(key);
	}

	public Map<String, String> getAllInfo()
	{
		return new HashMap<>(info);
	}

	/**
	 * Package-private; the info undo path calls it. An absent key sends no notification.
	 */
	void removeInfo(String key)
	{
		if (info.containsKey(key))
		{
			info.remove(key);

			notifyInfoRemoved(key);
		}
	}

	public void setInfo(String key, String val)
	{
		info.put(key, val);

		// Notifies on every call, even when the value is unchanged or the key already existed.
		notifyInfoUpdated(key, val);
	}

	//parent relations
	public void addParent(int parentId,String opDesc)
	{
		// An existing parent's operator description is overwritten, and onAddedParent still fires.
		parents.put(parentId,opDesc);

		notifyAddedParent(parentId,opDesc);
	}

	public boolean hasParent(int parentId)
	{
		return parents.containsKey(parentId);
	}

	public HashMap<Integer,String> getParents()
	{
		return new HashMap<>(parents);
	}

	public void removeParent(int parentId)
	{
		// onRemovedParent fires even when no such parent was recorded.
		parents.remove(parentId);
		notifyRemovedParent(parentId);
	}

	//lazy children

	public void addLazyChild(String child)
	{
		// Lazy-child changes are not reported to listeners.
		lazyChildren.add(child);
	}

	public boolean hasLazyChild(String child)
	{
		return lazyChildren.contains(child);
	}

	public void removeLazyChild(String child)
	{
		lazyChildren.remove(child);
	}

///////
/////// status stuff
///////

	public void setStatus(@NotNull Status status)
	{
		// The status is stored before notifying, so listeners that call getStatus see the new
		// value. All five statuses have a case, so the default branch does nothing.
		this.status = status;

		switch (status)
		{
			case DEAD_END:
				notifyDeadEnd();
				break;
			case VISITED:
				notifyVisit();
				break;
			case REOPENED:
				notifyReopened();
				break;
			case EXPANDED:
				notifyExpanded();
				break;
			case NOTHING:
				notifyRevertCreation();
				break;
			default:
		}
	}

	public Status getStatus()
	{
		return status;
	}

	void incrementStateInteraction(StateInteractions key, int amount)
	{
		// Package-private, with no listener notification. A negative amount lowers the count,
		// which is how the increment undo reverses a step.
		stateInteractions.put(key, stateInteractions.get(key) + amount);
	}

}
