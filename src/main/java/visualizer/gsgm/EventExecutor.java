/*
 * A change that can be applied with triggerEvent and rolled back with undoEvent.
 */
package visualizer.gsgm;

public interface EventExecutor
{
	public void triggerEvent();
	public void undoEvent();
}
