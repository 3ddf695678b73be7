package visualizer.handlers;

/**
 * Moves through a simulation by time and by event number. goToEvent and goToTime set each position
 * separately.
 */
public interface TimeEventHandler
{
    /**
     * Increments the current time by 1
     */
    void incrementTime();

    /**
     * Decrements the current time by 1
     */
    void decrementTime();

    /**
     * Increments the current event by 1
     */
    void nextEvent(boolean more);

    /**
     * Decrements the current event by 1
     */
    void previousEvent(boolean more);

    /**
     * Sets the current event to a certain number
     * @param event desired event number
     */
    void goToEvent(int event);

    /**
     * Sets the current time to a certain number
     * @param time desired time
     */
    void goToTime(int time);

    /**
     * Gets the current event the system is at
     * @return current event the system is at
     */
    int getCurrentEvent();

    /**
     * Gets the current time according to the simulation
     * @return current time according to the simulation
     */
    int getCurrentTime();

    /**
     * Gets the number of events that is currently simulated
     * @return number of events that is currently simulated
     */
    int getNumberOfEvents();

    /**
     * Gets the number of time units that has passed
     * @return number of time units that has passed
     */
    int getLength();
}
