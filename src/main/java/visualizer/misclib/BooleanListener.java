/*
 * Single-method callback handed one boolean value by whoever invokes it.
 */
package visualizer.misclib;

public interface BooleanListener {
    void onValueChanged(boolean newValue);
}
