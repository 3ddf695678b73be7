/*
 * ColorCreator invokes these on every registered listener when its options or colours change.
 */
package visualizer.misclib;

public interface ColorCreatorListener {
    void onColorOptionChange();
    void onColorChanged();
}
