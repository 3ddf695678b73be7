/*
 * Holds global text values keyed by string and grouped by integer rank. It notifies every
 * registered listener after each addContent and after each removeContent that found its key. Both
 * map levels are TreeMaps, so iteration runs by ascending rank and then by key. A rank whose last
 * key is removed is dropped entirely.
 */
package visualizer.gsgm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class GlobalInfo
{
    private Map<Integer, Map<String, String>> globalInfos;
    private List<GlobalInfoListener> listeners;

    public GlobalInfo()
    {
        globalInfos = new TreeMap<>();
        listeners = new ArrayList<>();
    }

    private void notifyContentChanged()
    {
        // Listeners receive the whole object, not the changed key, and must read the content back
        // themselves.
        listeners.forEach(gil -> gil.onGlobalInfoUpdated(this));
    }

    public void addContent(String key, String content, int rank)
    {
        Map<String, String> keyContentMap = null;
        if (globalInfos.containsKey(rank))
        {
            keyContentMap = globalInfos.get(rank);
        }
        else
        {
            keyContentMap = new TreeMap<>();
            globalInfos.put(rank, keyContentMap);
        }

        // Overwrites any existing value and notifies even when the value is unchanged.
        keyContentMap.put(key, content);

        notifyContentChanged();
    }

    public void removeContent(String key, int rank)
    {
        // A missing rank or key is a no-op and sends no notification.
        if (globalInfos.containsKey(rank) && globalInfos.get(rank).containsKey(key))
        {
            globalInfos.get(rank).remove(key);
            if (globalInfos.get(rank).isEmpty())
            {
                globalInfos.remove(rank);
            }

            notifyContentChanged();
        }
    }

    public @Nullable String getContent(String key, int rank)
    {
        if (globalInfos.containsKey(rank) && globalInfos.get(rank).containsKey(key))
        {
            return globalInfos.get(rank).get(key);
        }
        return null;
    }

    public Map<Integer, Map<String, String>> getContent()
    {
        // This returns the live internal map, so edits made through it bypass listener
        // notification.
        return globalInfos;
    }

    public void addListener(GlobalInfoListener gil)
    {
        listeners.add(gil);
    }

    public void removeListener(GlobalInfoListener gil)
    {
        listeners.remove(gil);
    }
}
