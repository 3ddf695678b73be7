/*
 * Receives SearchNode change callbacks, each called synchronously by the node after it stores the
 * change.
 */
package visualizer.gsgm;

public interface SearchNodeListener
{
	public void onVisit(SearchNode node);

	public void onDeadEnd(SearchNode node);
	
	public void onExpanded(SearchNode node);
	
	public void onReopened(SearchNode node);
	
	/**
	 * Fired when the status is set to NOTHING, including when an undo restores NOTHING.
	 */
	public void onRevertCreation(SearchNode node);
		
	public void onAddedParent(SearchNode node, int parentId,String opDesc);

	public void onRemovedParent(SearchNode node, int parentId);
		
	public void onNoteAdded(SearchNode node, String note);
	
	public void onNoteRemoved(SearchNode node, String note);
		
	public void onInfoChanged(SearchNode node, String key, String value);
	
	public void onInfoRemoved(SearchNode node, String key);
		
	public void onStateChanged(SearchNode node);
}
