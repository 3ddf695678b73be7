/*
 * Declares a two-method contract: a per-node null-cheapest check and a four-map comparison.
 */
package visualizer.visGraph;

import java.util.Map;

public interface CheapestEdgeComparator {

    public boolean isNullCheapest(String toNodeId);

    public boolean compare(Map<String, String> infos1, Map<String, String> infos2, Map<String, String> infos3, Map<String, String> infos4);

}
