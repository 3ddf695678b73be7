/*
 * Maps colour names to fixed RGB values held in one static table shared by every instance, and
 * resolves a node's colour from the name the node reports. Listeners are kept per instance and
 * told of option or colour changes through the package-private notify methods, which subclasses
 * such as ColorMapColorCreator call. This base creator offers one option, "default", and no static
 * value range.
 */
package visualizer.misclib;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import visualizer.visGraph.VisNode;

public class ColorCreator {
    private static final Map<String, Color> colors = new HashMap<>();

    static {
        colors.put("black", new Color(33, 33, 33));
        colors.put("blue", new Color(65, 79, 191));
        colors.put("cyan", new Color(177, 240, 255));
        colors.put("gray", new Color(90, 90, 90));
        colors.put("green", new Color(105, 255, 120));
        colors.put("purple", new Color(223, 136, 229));
        colors.put("orange", new Color(255, 173, 103));
        colors.put("pink", new Color(255, 190, 236));
        colors.put("red", new Color(255, 105, 133));
        colors.put("white", new Color(230, 230, 230));
        colors.put("yellow", new Color(255, 245, 134));
    }

    private List<ColorCreatorListener> colorCreatorListeners = new ArrayList<>();

    public ColorCreator(){}

    public void addOptionListener(ColorCreatorListener col){
        this.colorCreatorListeners.add(col);
    }

    public void removeOptionListener(ColorCreatorListener col){
        this.colorCreatorListeners.remove(col);
    }

    void notifyOptionListener(){
        // Listeners are called in registration order.
        this.colorCreatorListeners.forEach(ColorCreatorListener::onColorOptionChange);
    }

    void notifyColorChangedListener(){
        this.colorCreatorListeners.forEach(ColorCreatorListener::onColorChanged);
    }

    public Color getColor(String desc){
        // Unknown or null names give null; hasColor lets callers check first.
        return colors.get(desc);
    }

    public Color getColor(VisNode node) {
        return colors.get(node.getColor());
    }

    public boolean hasColor(String desc){
        return colors.containsKey(desc);
    }

    public boolean hasColor(VisNode node){
        return colors.containsKey(node.getColor());
    }

    @NotNull
    public List<String> getColorOptionDesc(){
        // The description and command lists are parallel by index and built fresh on each call, so
        // subclasses can append their own entries to both.
        List<String> options = new ArrayList<>();
        options.add("Visited/Expanded/Dead End");
        return options;
    }

    @NotNull
    public List<String> getColorOptionCmd(){
        List<String> cmds = new ArrayList<>();
        cmds.add("default");
        return cmds;
    }

    /**
     * Only "default" is accepted; a null selector throws NullPointerException.
     */
    public boolean setSelector(String selector) {
        //Trying to select something with the default colour creator
        return selector.equals("default");
    }

    public String getSelector(){
        return "default";
    }

    public boolean hasStaticValues(){
        return false;
    }

    public void setUseStaticValues(boolean useStaticValues) {
        //Do nothing
    }
}
