/*
 * Makes Observable's protected setChanged public, so callers can mark changes before notifying.
 */
package util;

import java.io.Serializable;
import java.util.Observable;

public final class EmptyObservable extends Observable implements Serializable {
    public synchronized void setChanged()
                             { super.setChanged(); }
}
