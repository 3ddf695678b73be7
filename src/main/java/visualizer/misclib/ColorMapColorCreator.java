package visualizer.misclib;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;

import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

public class ColorMapColorCreator extends ColorCreator {
    private VisGraph graph;
    private String selector = null;

    private List<String> selectors = new ArrayList<>();
    private Map<String,Integer> dynamicMinValues = new HashMap<>();
    private Map<String,Integer> dynamicMaxValues = new HashMap<>();
    private Map<String,Integer> staticMinValues = new HashMap<>();
    private Map<String,Integer> staticMaxValues = new HashMap<>();
    private boolean usesStaticValues = false;

    /**
     * Node IDs that currently hold the dynamic min and max, so a change to any other node can skip
     * a full rescan.
     */
    class MinMax {
        public String min = "";
        public String max = "";

        boolean isMentioned(String nodeID){
            return min.equals(nodeID) || max.equals(nodeID);
        }
    }
    private Map<String, MinMax> currentBoundHolders = new HashMap<>();

    public ColorMapColorCreator(VisGraph graph){
        this.graph = graph;
    }

    private Color createColor(String nid){
        // Static bounds come from addStaticValue, dynamic ones from the node info in the graph.
        Map<String, Integer> minValues = this.usesStaticValues ? staticMinValues : dynamicMinValues;
        Map<String, Integer> maxValues = this.usesStaticValues ? staticMaxValues : dynamicMaxValues;
        //We should create a colour
        SortedMap<String, String> info = graph.getNode(nid).getInfo();

        // -1 marks a missing or null value, which is drawn gray. A value that is not an integer
        // makes parseInt throw.
        int val = -1;

        if(info.containsKey(selector)){
            if(info.get(selector) != null)
                val = Integer.parseInt(info.get(selector));
        }

        // A min still at MAX_VALUE means no value has been seen for this selector.
        if(val == -1 || minValues.get(selector) == Integer.MAX_VALUE){
            return new Color(200,200,200);
        }

        if(maxValues.get(selector) - minValues.get(selector) == 0){
            //If there is only one value seen, then return max red
            return new Color(255,0,0);
        }

        // Max maps to 0 (red), min to 1 (green). E.g. with min 0 and max 10, value 5 gives 0.5
        // (yellow), and value 8 gives 0.2, i.e. (255, 102, 0).
        double pos = 1-(double)(val - minValues.get(selector))/(maxValues.get(selector) - minValues.get(selector));
        // A value outside the bounds, such as a negative one or one past the static bounds, takes
        // the colour of the nearest bound.
        pos = Math.max(0, Math.min(1, pos));


        if(pos > 0.5){
            //From green to yellow
            return new Color((int)(255-255*(pos-0.5)*2),255,0);

        } else if(pos == 0.5) {
            return new Color(255,255,0);
        } else {
            //From yellow to red
            return new Color(255,(int)(255*pos*2),0);
        }

    }

    /**
     * Duplicates are ignored. Listeners hear about the option list only when a selector is new.
     */
    public void addSelector(String selector){
        if(!this.selectors.contains(selector)){
            this.selectors.add(selector);
            this.currentBoundHolders.put(selector,new MinMax());
            // Dynamic and static max start at 0, so they never drop below 0. Min starts at
            // MAX_VALUE so the first value wins. Static values added before the selector stay.
            this.dynamicMaxValues.put(selector,0);
            this.dynamicMinValues.put(selector,Integer.MAX_VALUE);
            this.staticMinValues.putIfAbsent(selector,Integer.MAX_VALUE);
            this.staticMaxValues.putIfAbsent(selector,0);

            //Add the selector to the selectors list
            this.notifyOptionListener();
        }
    }

    @Override
    public boolean setSelector(String sel) {
        //Check if it is the default
        if(super.setSelector(sel)){
            //Default colour creator
            this.selector = null;
            this.notifyColorChangedListener();
            return true;
        }

        //Check in own colour options
        if(this.selectors.contains(sel)){
            this.selector = sel;
            // Listeners are notified even when the same selector is set again.
            this.notifyColorChangedListener();
            return true;
        }

        return false;
    }

    @Override
    public Color getColor(VisNode node) {
        if(selector == null){
            //use the super method
            return super.getColor(node);
        } else {
            //We should create a color
            return createColor(node.getID());
        }
    }

    @Override
    public boolean hasColor(VisNode node) {
        return this.selector != null || super.hasColor(node);
    }

    @NotNull
    @Override
    public List<String> getColorOptionDesc(){
        List<String> colors = super.getColorOptionDesc();
        // Appended in selector insertion order, matching getColorOptionCmd.
        selectors.forEach(s -> colors.add("Colour Map["+s+"]"));
        return colors;
    }

    @NotNull
    @Override
    public List<String> getColorOptionCmd(){
        List<String> cmds = super.getColorOptionCmd();
        cmds.addAll(selectors);
        return cmds;
    }

    private void recalculate(String selector){
        //recalculate the min and max
        this.dynamicMinValues.put(selector,Integer.MAX_VALUE);
        this.dynamicMaxValues.put(selector,0);
        this.graph.getNodeIDs().forEach(nid -> {
            SortedMap<String, String> nodeInfo = this.graph.getNode(nid).getInfo();
            if(nodeInfo.containsKey(selector)){
                if(nodeInfo.get(selector)!=null){
                    int val = Integer.parseInt(nodeInfo.get(selector));
                    if(this.dynamicMaxValues.get(selector) < val){
                        this.dynamicMaxValues.put(selector,val);
                        this.currentBoundHolders.get(selector).max = nid;
                    }
                    // Negative values never become the min, and since max starts at 0 they cannot
                    // raise the max either.
                    if(val >= 0 && this.dynamicMinValues.get(selector) > val) {
                        this.dynamicMinValues.put(selector, val);
                        this.currentBoundHolders.get(selector).min = nid;
                    }
                }
            }
        });

        //Fall back to 0 as the min when no non-negative value was found
        if(this.dynamicMinValues.get(selector) == Integer.MAX_VALUE) {
            this.dynamicMinValues.put(selector, 0);
        }
    }

    public void onInfoChanged(String nodeID, String key, String info){
        if(this.selectors.contains(key)){
            MinMax boundHolders = this.currentBoundHolders.get(key);
            boolean infoWasRemoved = info == null;

            int infoVal = info != null ? Integer.parseInt(info) : 0;
            boolean isCurrentMax = boundHolders.max.equals(nodeID);
            boolean isCurrentMin = boundHolders.min.equals(nodeID);

            // When the holder's value moves inward or is removed, another node may now hold the
            // extreme, so only a full rescan finds it.
            if((isCurrentMax && ( infoWasRemoved || infoVal < dynamicMaxValues.get(key))) ||
                    (isCurrentMin && ( infoWasRemoved || infoVal > dynamicMinValues.get(key)))){
                //If the current max or min was changed and recalculate
                recalculate(key);
            } else if(!infoWasRemoved) {
                // Otherwise a value past a bound just widens it and takes over as holder; a value
                // removed from another node changes neither bound.
                if(this.dynamicMaxValues.get(key) < infoVal){
                    boundHolders.max = nodeID;
                    this.dynamicMaxValues.put(key, infoVal);
                } else if(isCurrentMax){
                    //The holder of the current max was updated, recalculate
                    recalculate(key);
                    return;
                }

                if(this.dynamicMinValues.get(key) > infoVal){
                    boundHolders.min = nodeID;
                    this.dynamicMinValues.put(key, infoVal) ;
                } else if(isCurrentMin){
                    //The holder of the current min was updated, recalculate
                    recalculate(key);
                }
            }
        }
    }

    public void onInfoRemoved(String nodeID, String key){
        if(this.selectors.contains(key)){
            if(this.currentBoundHolders.get(key).isMentioned(nodeID)){
                recalculate(key);
            }
        }
    }

    public void addStaticValue(String key, int value){
        // Selectors added via addSelector already have min MAX_VALUE and max 0 here, so only other
        // keys take their first value directly.
        if(!staticMinValues.containsKey(key)){
            staticMinValues.put(key,value);
        } else {
            staticMinValues.put(key,Math.min(staticMinValues.get(key),value));
        }

        if(!staticMaxValues.containsKey(key)){
            staticMaxValues.put(key,value);
        } else {
            staticMaxValues.put(key,Math.max(staticMaxValues.get(key),value));
        }
    }

    @Override
    public void setUseStaticValues(boolean usesStaticValues) {
        this.usesStaticValues = usesStaticValues;
    }

    @Override
    public boolean hasStaticValues(){
        return true;
    }

    @Override
    public String getSelector(){
        return this.selector == null ? super.getSelector() : this.selector;
    }
}
