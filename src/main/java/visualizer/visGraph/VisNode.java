/*
 * Holds one vertex of a visualized graph: an id, a display label, free-text notes, a sorted
 * key/value info map, a position, a color and an index. The half-width and half-height are
 * recomputed from label text whenever the label, an id-derived label or the generator changes.
 * With a label generator set, getLabel asks it for fresh text on each call and resizes from that
 * text. Equality and hashing use only the id, and most setters return this so calls can be
 * chained.
 */
package visualizer.visGraph;

import java.awt.Point;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VisNode {
	public static final int MIN_HALF_X = 14;
	public static final int MIN_HALF_Y = 14;
	private String id;
	private List<String> notes;
	private SortedMap<String, String> info;

	private int x = 0;
	private int y = 0;
	private int halfWidth;
	private int halfHeight;
	private boolean rectangular = false;
	private String label = "";
	private LabelGenerator labelGen = null;
	@Nullable
	private String color = null;
	
	private int index;

	public VisNode() {
		id = "";
		label = "";
		notes = new LinkedList<>();
		info = new TreeMap<>();
		adjustSize();
	}
	public VisNode(@NotNull String id) {
		this.id = id;
		label = id;
		notes = new LinkedList<>();
		info = new TreeMap<>();
		adjustSize();
	}
	/**
	 * The label starts empty, so the size comes out at the 14 by 14 minimum.
	 */
	public VisNode(String id, boolean rectangular) {
		this.id = id;
		label = "";
		notes = new LinkedList<>();
		info = new TreeMap<>();
		this.rectangular = rectangular;
		adjustSize();
	}
	@NotNull
	public VisNode addNote(String newNote){
		notes.add(newNote);	
		return this;
	}
	@NotNull
	public VisNode removeNote(String oldNote){
		notes.remove(oldNote);	
		return this;
	}
	@NotNull
	public VisNode clearNotes(){
		notes.clear();	
		return this;
	}
	public VisNode setInfo(String key, String value){
		info.put(key,value);
		return this;
	}
	public VisNode removeInfo(String key){
		info.remove(key);
		return this;
	}
	
	/**
	 * Rebuilds the map under the new ordering by copying every entry; keys the new comparator
	 * ranks equal end up as one entry.
	 */
	public VisNode setInfoComparator(Comparator<String> comp){
		SortedMap<String,String> oldMap = info;
		info = new TreeMap<>(comp);
		info.putAll(oldMap);
		return this;
	}
	
	@NotNull
	private VisNode adjustSize(String label) {
		int fontSize = 8;
		int padding = 5;
		// Width grows by half the font size per character, with integer division: "node42" gives
		// 8*6/2+5 = 29, while height is always 13 and is raised to 14.
		int w = fontSize * label.length() / 2 + padding;
		int h = fontSize + padding;
		w = w < MIN_HALF_X ? MIN_HALF_X : w;
		h = h < MIN_HALF_Y ? MIN_HALF_Y : h;

		halfWidth = w;
		halfHeight = h;
		return this;
	}
	
	@NotNull
	private VisNode adjustSize(){
		return adjustSize(label);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@NotNull
	public String getColor() {
		return color == null ? "" : color;
	}

	public void setColor(@Nullable String color) {
		this.color = color;
	}

	public int getHalfHeight() {
		return halfHeight;
	}

	public int getHalfWidth() {
		return halfWidth;
	}

	public String getID() {
		return id;
	}

	@NotNull
	public VisNode setID(String id) {
		// The label follows the id only while it still equals the old id, so a label set by hand
		// is kept.
		if(label.equals(this.id)){
			label = id;
			adjustSize();
		}
		this.id = id;
		return this;
	}

	public String getLabel() {
		if(labelGen == null){
			return label;
		}
		else{
			// Generated text is not stored; each call resizes from it, so the size tracks the
			// latest generated label.
			String label = labelGen.createLabel(this);
			adjustSize(label);
			return label;
		}
		
	}

	@NotNull
	public VisNode setLabel(String text) {
		this.label = text;
		adjustSize();
		return this;
	}
	
	@NotNull
	public VisNode setLabelGenerator(LabelGenerator gen){
		this.labelGen = gen;
		// Sizes from the stored label; generated text only affects size once getLabel is called.
		adjustSize();
		return this;
	}

	public List<String> getNotes() {
		return notes;
	}
	
	public  SortedMap<String,String> getInfo(){
		return info;
	}

	@NotNull
	public Point getPosition() {
		return new Point(x, y);
	}

	public String getThread() {
		String thread = "";
		for (String note : notes) {
			// If several notes match, the last one wins; every "thread: " occurrence in it is
			// removed.
			if (note.matches("thread: .+")) {
				thread = note.replace("thread: ", "");
			}
		}
		return thread;
	}

	public int getX() {
		return x;
	}
	
	@NotNull
	public VisNode setX(int x){
		this.x = x;
		return this;
	}

	public int getY() {
		return y;
	}
	
	@NotNull
	public VisNode setY(int y){
		this.y = y;
		return this;
	}

	public boolean isRectangular() {
		return rectangular;
	}
	
	@NotNull
	public VisNode setRectangular(boolean b){
		rectangular = b;
		return this;
	}
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VisNode visNode = (VisNode) o;

		// A null id equals only another null id, which keeps this in step with hashCode.
		return id != null ? id.equals(visNode.id) : visNode.id == null;

	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
