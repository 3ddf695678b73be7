/*
 * Records a timeline of graph events keyed by integer time stamps and plays it forwards or
 * backwards by triggering or undoing the events. Events are filed through addEvent. Several events
 * of one stamp can be wrapped between startEventGroup and endEventGroup so that they combine into
 * a single event. The TimeEventHandler methods then move a cursor made of timeStampIndex,
 * eventIndex and currentEventIndex, stepping whole stamps with incTime and decTime or single
 * events with nxtEvent and prevEvent. The public wrappers switch off graph reposition
 * notifications during a move and revalidate node positions afterwards.
 */
package velmedex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import util.ProgramError;
import util.container.IntArrayMap;
import util.structure.Pair;

import visualizer.gsgm.EventExecutor;
import visualizer.gsgm.EventExecutorFactory;
import visualizer.handlers.TimeEventHandler;

public class FDTimeHandler implements TimeEventHandler {

    /**
     * The graph behind this handler has its node positions revalidated after moves, with
     * reposition notifications switched off while events run.
     */
    private final FastDownwardHandler handler;

    /**
     * Key of the time stamp the cursor is in; -1 means before the first stamp, where nothing has
     * run.
     */
    private int timeStampIndex = -1;
    /**
     * Position, in the current stamp's list, of the last event run; -1 when none has run there,
     * and 0 is kept on an empty stamp even though it has no element.
     */
    private int eventIndex = -1;
    /**
     * Number of events run so far minus one, counted across all stamps; getCurrentEvent adds the
     * one back, and hasMoreEvents compares it with eventCount - 1.
     */
    private int currentEventIndex = -1;
    /**
     * Grows by one for each addEvent call made outside a group, so a closed non-empty group counts
     * as a single event.
     */
    private int eventCount = 0;

    /**
     * Non-null only between startEventGroup and endEventGroup; holds the group's time stamp and
     * the events gathered so far.
     */
    @Nullable
    private Pair<Integer, List<EventExecutor>> groupedEvents = null;

    // All events belonging to a single time stamp
    public static class TimedEventList {
        /**
         * Equal to the key addEvent stores the list under, so the time getters read a stamp's time
         * from its list.
         */
        int ts;
        List<EventExecutor> events;

        TimedEventList(int ts, List<EventExecutor> events) {
            this.ts = ts;
            this.events = events;
        }
    }

    /**
     * addEvent fills any keys between the previous highest stamp and a new one, so stepping
     * timeStampIndex by one lands on a stored list.
     */
    private IntArrayMap<TimedEventList> events = new IntArrayMap<TimedEventList>();

    FDTimeHandler(FastDownwardHandler handler) {
        this.handler = handler;
    }

    void startEventGroup(int ts) {
        // Groups cannot nest; a second start before the matching end is an error.
        if (groupedEvents != null) throw new ProgramError("Nested event groups is not supported");
        groupedEvents = new Pair<>(ts, new ArrayList<EventExecutor>());
    }

    void endEventGroup() {
        if (groupedEvents == null) throw new ProgramError("Trying to close a non-existing event group");
        // An empty group is dropped without adding anything, so eventCount is unchanged.
        if (groupedEvents.second.isEmpty()) {
            groupedEvents = null;
        } else {
            int ts = groupedEvents.first;
            List<EventExecutor> events = groupedEvents.second;
            // The group is cleared before the call so that addEvent files the combined executor as
            // one ordinary event, instead of adding it back to the group.
            groupedEvents = null;
            addEvent(ts, EventExecutorFactory.updateCombiner(events.toArray(new EventExecutor[events.size()])));
        }
    }

    void addEvent(int ts, EventExecutor event) {
        if (groupedEvents != null) {
            // Every event in a group must carry the group's time stamp, because the combined
            // result is filed under that stamp.
            if(ts!=groupedEvents.first)throw new ProgramError("Multiple events from different time spans are grouped together");
            groupedEvents.second.add(event);
        } else {
            eventCount++;
            if (events.containsKey(ts)) {
                events.get(ts).events.add(event);
            } else {
                // If ts does not directly follow the last time stamp, fill the gap with empty time stamps
                if (ts != events.getUpperBound() +1) {
                    for (int i = events.getUpperBound()+1; i < ts; i++) {
                        events.put(i, new TimedEventList(i, new ArrayList<EventExecutor>()));
                    }
                }

                List<EventExecutor> eventExecutors = new ArrayList<EventExecutor>();
                eventExecutors.add(event);
                events.put(ts, new TimedEventList(ts, eventExecutors));
            }
        }
    }

    private boolean hasMoreEvents() {
        // True while some event has not been run; e.g. with 4 events it turns false once
        // currentEventIndex reaches 3.
        return currentEventIndex != eventCount-1;
    }

    /**
     * Moves forward to the end of a time stamp. From before the start it plays all of stamp 0. On
     * a stamp that is empty or fully played it steps to the next stamp and plays all of it. On a
     * partly played stamp it only plays the rest of that stamp.
     */
    private void incTime() {
        if (hasMoreEvents()) {   // Otherwise do nothing
            if (timeStampIndex == -1) {
                timeStampIndex = 0;
                eventIndex = -1;
                currentEventIndex = -1;
            } else {
                List<EventExecutor> currentExecutors = events.get(timeStampIndex).events;
                if (currentExecutors.isEmpty() || eventIndex == currentExecutors.size()-1) {
                    timeStampIndex++;
                    List<EventExecutor> executors = events.get(timeStampIndex).events;
                    // Event 0 is run here and the loop below runs the rest; on an empty stamp
                    // eventIndex stays 0 with nothing run.
                    eventIndex = 0;
                    if (!executors.isEmpty()) {
                        //Run event at current index
                        currentEventIndex++;
                        executors.get(eventIndex).triggerEvent();
                    }
                }
            }
            List<EventExecutor> executors = events.get(timeStampIndex).events;
            // E.g. a stamp of three events with eventIndex 0 runs events 1 and 2, leaving
            // eventIndex at 2.
            while (eventIndex + 1 < executors.size()) {
                //Run the next event and update indices
                executors.get(++eventIndex).triggerEvent();
                currentEventIndex++;
            }
        }
    }

    @Override
    public void incrementTime() {
        // Notifications are held off while several events run, and positions are revalidated once
        // afterwards.
        handler.preventGraphRepositionNotifications(true);
        incTime();
        handler.preventGraphRepositionNotifications(false);
        handler.getGraph().revalidateNodePositions();
    }

    /**
     * Undoes every event run in the current stamp, newest first, then moves to the previous stamp,
     * which is left fully played with eventIndex on its last event (0 if it is empty).
     */
    private void decTime() {
        // Nothing happens before the start, or at stamp 0 when no event has run there.
        if((timeStampIndex>0) || ((timeStampIndex==0) && (eventIndex>=0))) {
            List<EventExecutor> executors = events.get(timeStampIndex).events;
            // An empty stamp holds eventIndex 0 with no element, so the undo loop must be skipped
            // for it.
            if (!executors.isEmpty()) {
                while (eventIndex >= 0) {
                    executors.get(eventIndex).undoEvent();
                    eventIndex--;
                    currentEventIndex--;
                }
            }
            timeStampIndex--;
            if (timeStampIndex == -1) {
                // We are waiting to run the first events again
                eventIndex = -1;
            } else if(events.get(timeStampIndex).events.isEmpty()) {
                eventIndex=0;
            } else {
                eventIndex = events.get(timeStampIndex).events.size()-1;
            }
        }
    }

    @Override
    public void decrementTime() {
        handler.preventGraphRepositionNotifications(true);
        decTime();
        handler.preventGraphRepositionNotifications(false);
        handler.getGraph().revalidateNodePositions();
    }

    /**
     * Runs exactly one event, the next unrun one after the cursor, passing over empty stamps.
     */
    private void nxtEvent() {
        // Returning here when every event has run keeps the empty-stamp loop below from stepping
        // past the last stored stamp.
        if(!hasMoreEvents()){
            return;
        }
        if (timeStampIndex == -1) {  // If we are starting a time stamp
            timeStampIndex = 0;
            eventIndex = 0;
        } else if (events.get(timeStampIndex).events.isEmpty() ||
                   events.get(timeStampIndex).events.size() - 1 == eventIndex)
        {
            // If time stamp is empty or we are at the last event jump to next time stamp
            timeStampIndex++;
            eventIndex = 0;
        } else {
            eventIndex++;
        }

        //If The new time stamp is empty skip them all
        while (events.get(timeStampIndex).events.isEmpty()){
            timeStampIndex++;
            eventIndex = 0;
        }

        //The new timestamp contains events, run next event
        events.get(timeStampIndex).events.get(eventIndex).triggerEvent();
        //An event was run so current event index is incremented
        currentEventIndex++;
    }

    @Override
    public void nextEvent(boolean more) {
        // With more set, notifications are held off for this step and no revalidation follows;
        // only a call with more false revalidates node positions.
        if(more) {
            handler.preventGraphRepositionNotifications(true);
        }
        nxtEvent();
        if(more) {
            handler.preventGraphRepositionNotifications(false);
        } else {
            handler.getGraph().revalidateNodePositions();
        }
    }

    private void prevEvent() {
        // Empty time stamps hold nothing to undo and are passed over, as nxtEvent passes them
        // forwards, so each call undoes one event while there is one.
        while (timeStampIndex != -1 && events.get(timeStampIndex).events.isEmpty()) {
            if (--timeStampIndex != -1) {
                // If the previous stamp is also empty this gives -1, and the loop keeps going
                // back.
                eventIndex = events.get(timeStampIndex).events.size()-1;
            }
        }
        if (timeStampIndex ==-1) {
            return;
        }
        //Undo the event before changing event index; only an undone event lowers the count
        if(!events.get(timeStampIndex).events.isEmpty()) {
            events.get(timeStampIndex).events.get(eventIndex).undoEvent();
            currentEventIndex--;
        }

        // E.g. with stamps 0:[a,b], 1:[], 2:[c] and c just run, undoing c moves the cursor to
        // stamp 1 with eventIndex 0; the next call passes over stamp 1 and undoes b.
        if (--eventIndex < 0) {
            timeStampIndex--;
            if (timeStampIndex != -1) {
                if (events.get(timeStampIndex).events.isEmpty()) {
                    eventIndex = 0;
                } else {
                    eventIndex = events.get(timeStampIndex).events.size()-1;
                }
            }
        }
    }

    @Override
    public void previousEvent(boolean more) {
        if(more) {
            handler.preventGraphRepositionNotifications(true);
        }
        prevEvent();
        if(more) {
            handler.preventGraphRepositionNotifications(false);
        } else {
            handler.getGraph().revalidateNodePositions();
        }

    }

    @Override
    public void goToEvent(int event) {
        handler.preventGraphRepositionNotifications(true);
        // getCurrentEvent reports currentEventIndex + 1, so the target is shifted the same way;
        // goToEvent(0) undoes every event that has run.
        event--;   //Since current event -1 is represented as 0
        if (this.currentEventIndex < event) {
            // Stops early once all events have run, so a target beyond the end leaves the cursor
            // on the last event.
            while (this.currentEventIndex < event && hasMoreEvents()) {
                nxtEvent();
            }
        } else {
            while (this.currentEventIndex > event && timeStampIndex != -1) {
                prevEvent();
            }
        }
        handler.preventGraphRepositionNotifications(false);
        handler.getGraph().revalidateNodePositions();
    }

    @Override
    public void goToTime(int time) {
        handler.preventGraphRepositionNotifications(true);
        int currentTs;
        if (this.timeStampIndex == -1) {   //After this.timeStamp = -1 index 0 is the first position in list
            currentTs = -1;
        } else {
            currentTs = events.get(this.timeStampIndex).ts;
        }
        // If the cursor is already on a stamp with exactly this time, neither loop runs, so a
        // partly played stamp keeps its position.
        if(currentTs < time) {
            //while we are at a time lower than desired and there are more events
            while(currentTs < time && hasMoreEvents() && ((timeStampIndex == events.getUpperBound()) || events.get(timeStampIndex+1).ts <= time)) {
                incTime();
                currentTs = events.get(this.timeStampIndex).ts;
            }
        } else {
            // decTime leaves each stamp it lands on fully played; e.g. going from stamp 3 back to
            // time 1 undoes stamps 3 and 2 and ends with all of stamp 1 run.
            while(currentTs > time && timeStampIndex != -1) {
                decTime();
                //Update currentTs unless we are back before the first time stamp
                if (timeStampIndex != -1) {
                    currentTs = events.get(this.timeStampIndex).ts;
                }
            }
        }
        handler.preventGraphRepositionNotifications(false);
        handler.getGraph().revalidateNodePositions();
    }

    @Override
    public int getCurrentEvent() {
        // 0 before any event has run, otherwise the count of events run.
        return this.currentEventIndex + 1;
    }

    @Override
    public int getCurrentTime() {
        return this.timeStampIndex == -1 ? -1 : events.get(this.timeStampIndex).ts;
    }

    @Override
    public int getNumberOfEvents() {
        return eventCount;
    }

    @Override
    public int getLength() {
        return events.getUpperBound();
    }
}
