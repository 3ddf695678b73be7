/*
 * Hands out one layout per graph and layout class, built by reflection from the class's
 * constructor taking a VisGraph and kept in a static two-level map. Each getLayout call deselects
 * the graph's current layout, then either reselects and returns the cached instance or creates,
 * stores and returns a new one.
 */
package visualizer.layouts;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import util.ProgramError;

import visualizer.visGraph.VisGraph;

public class LayoutCache {
    private static final Map<VisGraph,Map<Constructor<? extends Layout>,Layout>> layoutCache = new HashMap<>();

    public static Layout getLayout(VisGraph graph, Class<? extends Layout> theClass){
        Constructor<? extends Layout> constructor = null;
        try {
            // Constructor objects with the same declaring class and parameter types compare equal,
            // so repeated lookups hit the same cache entry; getDeclaredConstructor also finds the
            // package-private constructors of the layouts here.
            constructor = theClass.getDeclaredConstructor(VisGraph.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new ProgramError("Got a fault constructor for a layout");
        }

        if(!layoutCache.containsKey(graph)){
            layoutCache.put(graph, new HashMap<>());
        }

        //de-select the old layout
        if(graph.getLayout() != null){
            graph.getLayout().deselectLayout();
        }

        if(layoutCache.get(graph).containsKey(constructor)){
            //return existing layout
            final Layout newLayout = layoutCache.get(graph).get(constructor);
            newLayout.selectLayout();
            return newLayout;
        }
        //if doesnt exist, then create layout
        Layout newLayout;
        try {
            newLayout = constructor.newInstance(graph);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            throw new ProgramError("Got a fault constructor for a layout");
        }

        //cache the layout
        layoutCache.get(graph).put(constructor,newLayout);
        return newLayout;
    }
}
