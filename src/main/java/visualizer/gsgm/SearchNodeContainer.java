/*
 * Resolves a string node id to its SearchNode object.
 */
package visualizer.gsgm;

public interface SearchNodeContainer
{
	public SearchNode getNode(String nodeId);
}
