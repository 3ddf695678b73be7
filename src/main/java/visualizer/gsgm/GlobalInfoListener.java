/*
 * Callback run with the GlobalInfo after each change that GlobalInfo reports.
 */
package visualizer.gsgm;

public interface GlobalInfoListener
{
	public void onGlobalInfoUpdated(GlobalInfo globalInfo);
}
