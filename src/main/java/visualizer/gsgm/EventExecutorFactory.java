/*
 * Builds reversible steps that change a SearchNode, an ExpansionQueue or a GlobalInfo, so a
 * recorded search can be replayed forward and stepped back. The setters for info, status and
 * global counters save the prior value inside triggerEvent, and their undoEvent relies on it. Undo
 * therefore has to follow a trigger on the same instance, and a sequence of steps has to be undone
 * in reverse order. The combiners group several executors into one step. The queue executors
 * forward each call to a matching operation on the queue and its backtrack counterpart.
 */
package visualizer.gsgm;

import visualizer.gsgm.expansionqueue.ExpansionQueue;

public final class EventExecutorFactory
{
    /**
     * ts is written in brackets at the start of the note text, so the node's notes show where each
     * change came from.
     */
    public static EventExecutor infoSetter(SearchNode node, int ts, String key, String value)
    {
        return new InfoSetter(node, key, value, ts);
    }

    public static EventExecutor statusUpdater(SearchNode node, int ts, SearchNode.Status status)
    {
        return new StatusUpdater(node, status, ts);
    }

    public static EventExecutor incrementUpdater(SearchNode node, SearchNode.StateInteractions key, int value)
    {
        return new IncrementUpdater(node, key, value);
    }

    /**
     * The executors run in array order and are undone in reverse. The array reference is stored as
     * passed, so a caller that later changes the array also changes the combined step.
     */
    public static EventExecutor updateCombiner(EventExecutor... execs)
    {
        return new UpdateCombiner(execs);
    }

    /**
     * With exactly two arguments, Java chooses this overload over the varargs one, so two-step
     * groups avoid creating an array.
     */
    public static EventExecutor updateCombiner(EventExecutor a, EventExecutor b)
    {
        return new UpdateCombiner2(a, b);
    }

    public static EventExecutor expansionQueueVisit(ExpansionQueue queue, String node)
    {
        return new ExpansionQueueVisit(queue, node);
    }

    public static EventExecutor expansionQueueExpand(ExpansionQueue queue, String nodeID, boolean isBoosted)
    {
        return new ExpansionQueueExpand(queue, nodeID, isBoosted);
    }

    public static EventExecutor expansionQueueDeadEnd(ExpansionQueue queue, String nodeID)
    {
        return new ExpansionQueueDeadEnd(queue, nodeID);
    }

    public static EventExecutor expansionQueueReopen(ExpansionQueue queue, String nodeID, boolean isBoosted)
    {
        return new ExpansionQueueReopen(queue, nodeID, isBoosted);
    }

    public static EventExecutor globalInfoIncrementer(GlobalInfo globalInfo, String key, int rank, int inc)
    {
        return new GlobalInfoIncrementer(globalInfo, key, rank, inc);
    }

    private static class InfoSetter implements EventExecutor
    {
        private final SearchNode node;
        private final String key;
        private final String value;
        private final int ts;

        /**
         * Set by triggerEvent. It is null when the key had no info before the set.
         */
        String oldVal;
        int noteId;

        public InfoSetter(SearchNode node, String key, String value, int ts)
        {
            this.node = node;
            this.key = key;
            this.value = value;
            this.ts = ts;
        }

        @Override
        public void triggerEvent()
        {
            oldVal = node.getInfo(key);
            node.setInfo(key, value);
            // The returned id is kept so that undo removes exactly this note and leaves any notes
            // added later.
            noteId = node.createNote("[" + Integer.toString(ts) + "] Set " + key + " to " + value);
        }

        @Override
        public void undoEvent()
        {
            // An absent or empty prior value both remove the key. A key that held "" before the
            // set is therefore removed on undo, not reset to "".
            if (oldVal == null || oldVal.equals(""))
            {
                node.removeInfo(key);
            }
            else
            {
                node.setInfo(key, oldVal);
            }
            node.removeNote(noteId);
        }
   }

    private static class StatusUpdater implements EventExecutor
    {
        private final SearchNode node;
        private final SearchNode.Status status;
        private final int ts;

        SearchNode.Status oldStatus;
        int noteID;

        public StatusUpdater(SearchNode node, SearchNode.Status status, int ts)
        {
            this.node = node;
            this.status = status;
            this.ts = ts;
        }

        @Override
        public void triggerEvent()
        {
            // getStatus starts at NOTHING, so the saved status is never null. That matters because
            // setStatus is annotated @NotNull and switches on it.
            oldStatus = node.getStatus();
            node.setStatus(status);
            noteID = node.createNote("[" + Integer.toString(ts) + "] set state status to " + status.name());
        }

        @Override
        public void undoEvent()
        {
            // Restoring through setStatus fires the listener for the old status. For example,
            // undoing VISITED back to NOTHING calls onRevertCreation.
            node.setStatus(oldStatus);
            node.removeNote(noteID);
        }
    }

    private static class IncrementUpdater implements EventExecutor
    {
        private final SearchNode node;
        private final SearchNode.StateInteractions key;
        private final int value;

        public IncrementUpdater(SearchNode node, SearchNode.StateInteractions key, int value)
        {
            this.node = node;
            this.key = key;
            this.value = value;
        }

        @Override
        public void triggerEvent()
        {
             // Undo adds the negated amount. For example, an increment of 2 on a count of 5 gives
             // 7, and undo brings it back to 5. Neither direction notifies node listeners.
             node.incrementStateInteraction(key, value);
        }

        @Override
        public void undoEvent()
        {
            node.incrementStateInteraction(key, -value);
        }
    }

    private static class UpdateCombiner implements EventExecutor
    {
        private final EventExecutor[] execs;

        public UpdateCombiner(EventExecutor... execs)
        {
            this.execs = execs;
        }

        @Override
        public void triggerEvent()
        {
            for (int i = 0; i < execs.length; i++)
            {
                execs[i].triggerEvent();
            }
        }

        @Override
        public void undoEvent()
        {
            // Reverse order is needed because each child restores the value it saw. Suppose A sets
            // x from "1" to "2" and B sets it from "2" to "3". Undoing B restores "2", then
            // undoing A restores "1". Undoing in forward order would leave "2".
            for (int i = (execs.length - 1); i >= 0; i--)
            {
                execs[i].undoEvent();
            }
        }
    }

    private static class UpdateCombiner2 implements EventExecutor
    {
        private final EventExecutor a;
        private final EventExecutor b;

        public UpdateCombiner2(EventExecutor a, EventExecutor b)
        {
            this.a = a;
            this.b = b;
        }

        @Override
        public void triggerEvent()
        {
            a.triggerEvent();
            b.triggerEvent();
        }

        @Override
        public void undoEvent()
        {
            b.undoEvent();
            a.undoEvent();
        }
    }

    private static class ExpansionQueueVisit implements EventExecutor
    {
        private final ExpansionQueue queue;
        private final String node;

        public ExpansionQueueVisit(ExpansionQueue queue, String node)
        {
            this.queue = queue;
            this.node = node;
        }

        @Override
        public void triggerEvent()
        {
            queue.visit(node);
        }

        @Override
        public void undoEvent()
        {
            queue.backtrackVisit(node);
        }
    }

    private static class ExpansionQueueExpand implements EventExecutor
    {
        private final ExpansionQueue queue;
        private final String nodeID;
        private final boolean isBoosted;

        public ExpansionQueueExpand(ExpansionQueue queue, String nodeID, boolean isBoosted)
        {
            this.queue = queue;
            this.nodeID = nodeID;
            this.isBoosted = isBoosted;
        }

        @Override
        public void triggerEvent()
        {
            queue.expand(nodeID, isBoosted);
        }

        @Override
        public void undoEvent()
        {
            queue.backtrackExpand(nodeID);
        }
    }

    private static class ExpansionQueueDeadEnd implements EventExecutor
    {
        private final ExpansionQueue queue;
        private final String nodeID;

        public ExpansionQueueDeadEnd(ExpansionQueue queue, String nodeID)
        {
            this.queue = queue;
            this.nodeID = nodeID;
        }

        @Override
        public void triggerEvent()
        {
            queue.deadEnd(nodeID);
        }

        @Override
        public void undoEvent()
        {
            queue.backtrackDeadEnd(nodeID);
        }
    }

    private static class ExpansionQueueReopen implements EventExecutor
    {
        private final ExpansionQueue queue;
        private final String nodeID;
        private final boolean isBoosted;

        public ExpansionQueueReopen(ExpansionQueue queue, String nodeID, boolean isBoosted)
        {
            this.queue = queue;
            this.nodeID = nodeID;
            this.isBoosted = isBoosted;
        }

        @Override
        public void triggerEvent()
        {
            queue.reopen(nodeID, isBoosted);
        }

        @Override
        public void undoEvent()
        {
            // Unlike the expand undo, the reopen undo also receives the boost flag.
            queue.backtrackReopen(nodeID, isBoosted);
        }
    }

    private static class GlobalInfoIncrementer implements EventExecutor
    {

        private final GlobalInfo globalInfo;
        private final String key;
        private final int rank;
        private final int inc;
        private String oldVal;

        public GlobalInfoIncrementer(GlobalInfo globalInfo, String key, int rank, int inc)
        {
            this.globalInfo = globalInfo;
            this.key = key;
            this.rank = rank;
            this.inc = inc;
        }

        @Override
        public void triggerEvent()
        {
            // The stored text is parsed as an int, so content that is not a number makes
            // Integer.parseInt throw. With "4" stored and an increment of 3, the new value is "7".
            // With nothing stored, it is "3".
            oldVal = globalInfo.getContent(key, rank);
            if (oldVal != null)
            {
                globalInfo.addContent(key, Integer.toString(inc + Integer.parseInt(oldVal)), rank);
            }
            else
            {
                globalInfo.addContent(key, Integer.toString(inc), rank);
            }
        }

        @Override
        public void undoEvent()
        {
            // Restores the saved text exactly, or removes the entry that triggerEvent created.
            if (oldVal != null)
            {
                globalInfo.addContent(key, oldVal, rank);
            }
            else
            {
                globalInfo.removeContent(key, rank);
            }
        }
    }
}
