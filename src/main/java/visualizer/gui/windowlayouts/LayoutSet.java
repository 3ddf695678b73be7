package visualizer.gui.windowlayouts;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import visualizer.gui.controlcomponents.LayoutPanel;

/**
 * Keeps track of a specific set of configurations to be applied to a {@code ControlPanel}.
 */
public class LayoutSet {
    /**
     * Adds no default layouts and no custom layouts.
     */
    public static final LayoutSet DEFAULT = new LayoutSet(false, null);

    private final boolean addDefaultLayouts;
    @Nullable
    private final List<LayoutPanel.LayoutSetter> addedLayouts;

    /**
     * Create a facade object for keeping track of {@code ControlPanel} configurations.
     *
     * @param addDefaultLayouts Whether to add default layout configurations to a {@code ControlPanel}.
     * @param addedLayouts Nullable list of custom layout setters to pass to the {@code ControlPanel}.
     */
    public LayoutSet(
        final boolean addDefaultLayouts,
        @Nullable final List<LayoutPanel.LayoutSetter> addedLayouts
    ) {
        this.addDefaultLayouts = addDefaultLayouts;
        // Keeps the list reference as given. Null is allowed and is returned as is by
        // getAddedLayouts.
        this.addedLayouts = addedLayouts;
    }

    public boolean isAddDefaultLayouts() {
        return this.addDefaultLayouts;
    }

    @Nullable
    public List<LayoutPanel.LayoutSetter> getAddedLayouts() {
        return this.addedLayouts;
    }
}
