package visualizer.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import visualizer.gui.controlcomponents.ColorCreatorChangeListener;
import visualizer.gui.windowlayouts.WindowLayout;
import visualizer.misclib.BooleanListener;
import visualizer.misclib.ColorCreator;
import visualizer.misclib.ColorCreatorListener;
import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisGraphListener;
import visualizer.visGraph.VisNode;

/**
 * A panel controlling graph drawing. Contains methods for moving the graph using arrow keys and mouse dragging and for choosing which elements
 * should be visible.
 */
public class GraphPanel extends JPanel implements VisGraphListener, MouseListener, MouseMotionListener, MouseWheelListener, ColorCreatorListener {

    /**
     * An alpha of 160 out of 255 gives a translucent backdrop behind edge labels.
     */
    private static final Color SEMI_TRANSPARENT = new Color(0,0,0, 160);
    public static final boolean SHOW_GRID = false;
    public static final boolean DEBUG = false;
    private WindowLayout windowLayout;
    private VisGraph graph;
    @NotNull
    private List<GridPanelListener> listeners = new LinkedList<>();

    @NotNull
    private final Color background = new Color(33, 40, 49);
    /**
     * Default color of nodes without any color specified and no marking.
     */
    @NotNull
    private final Color unmarked = new Color(151, 192, 255);
    /**
     * Color used with marked elements.
     */
    @NotNull
    private final Color marked = new Color(255, 83, 0);
    /**
     * Color used to highlight certain elements (e.g. those in a path returned by a pathfinding algorithm, etc.)
     */
    @NotNull
    private final Color highlighted = new Color(44, 221, 218);
    /**
     * Color used to mark elements that are about to be added to the set of marked elements. This becomes relevant when using drag select with ctrl pressed (see mouse dragging)
     */
    @NotNull
    private final Color toBeMarked = new Color(0, 70, 255);
    /**
     * Color used to mark elements that are about to be removed from the set of marked elements. This becomes relevant when using drag select with ctrl pressed (see mouse dragging)
     */
    @NotNull
    private final Color toBeUnmarked = new Color(192, 0, 232);
    /**
     * Color used to mark elements that have significant connections to marked ones (e.g. an edge directly leading to a marked node)
     */
    @NotNull
    private final Color associated = new Color(255,219,0);

    @NotNull
    private final Point mousePosition = new Point();
    /**
     * The virtual point shown at the center of the screen.
     */
    @NotNull
    private  Point zoomPoint = new Point();
    /**
     * The level of zoom the user is currently looking at. 1 is default, lower values zoom out and higher ones zoom in.
     */
    private double zoom = 1;
    /**
     * The horizontal difference between (0,0) and the top left corner of the screen
     */
    private int displacementX = 0;
    /**
     * The vertical difference between (0,0) and the top left corner of the screen
     */
    private int displacementY = 0;

    private Action upArrowPressed;
    @NotNull
    private AffineTransform at = new AffineTransform();
    private Action downArrowPressed;
    private Action leftArrowPressed;
    private Action rightArrowPressed;

    private boolean ctrlWasPressed = false;
    private boolean middleMouseButtonWasPressed = false;
    private boolean showNodes = false;
    private boolean showEdges = false;
    private boolean showNodeLabels = false;
    private boolean showColors = false;
    private boolean showEdgeLabels = false;
    private boolean showHiddenEdges = false;
    /**
     * Whether the cross showing what point is the zoom point currently should be shown
     */
    private boolean showZoomCross = false;
    /**
     * Whether highlighted elements are to be made bigger and marked in a different color.
     */
    private boolean showHighlighting = true;

    /**
     * The point where the mouse was pressed, in virtual coordinates
     */
    @Nullable
    private Point pressDownPoint;
    /**
     * Whether currently marking nodes/edges instead of just moving the grid or nodes
     */
    private boolean marking;
    /**
     * The rectangle is in virtual coordinates and is null when no rectangle selection is active.
     */
    @Nullable
    private Rectangle2D markRect = null;
    /**
     * Nodes marked for any reason except "toBeMarked" and "toBeUnmarked"
     */
    @NotNull
    private Set<String> markedNodes = new LinkedHashSet<>();

    private Set<String> highlightedNodes = new HashSet<>();
    /**
     * Nodes currently pending to be marked (because of dragging with ctrl)
     */
    @NotNull
    private Set<String> nodesToBeMarked = new LinkedHashSet<>();
    /**
     * Nodes currently pending to be unmarked (because of dragging WITH ctrl while elsewhere marked)
     */
    @NotNull
    private Set<String> nodesToBeUnmarked = new LinkedHashSet<>();
    @NotNull
    private Set<String> associatedNodes = new LinkedHashSet<>();

    @NotNull
    private Set<String> markedEdges = new LinkedHashSet<>();
    @NotNull
    private Set<String> highlightedEdges = new LinkedHashSet<>();
    /**
     * Edges pending to be marked because of dragging with ctrl
     */
    @NotNull
    private Set<String> edgesToBeMarked = new LinkedHashSet<>();
    /**
     * Edges pending to be unmarked because of dragging with ctrl
     */
    @NotNull
    private Set<String> edgesToBeUnmarked = new LinkedHashSet<>();
    @NotNull
    private Set<String> associatedEdges = new LinkedHashSet<>();
    /**
     * Whether a drag is occurring at the moment
     */
    private boolean dragging;
    private boolean draggingDueToAlt = false;
    /**
     * Whether marked nodes should have an associated color. Set to false when selecting via highlighting (e.g. selected for editing by path)
     */
    private boolean colorAssociation = true;

    /**
     * The key is the edge id and the value is the curvature multiplier, with 0 meaning straight.
     */
    @NotNull
    private Map<String, Integer> curveMultipliers = new HashMap<>();

    private int highlightNodeSizeMultiplier = 2;

    private ColorCreator colorCreator = new ColorCreator();

    private boolean autoFitToGraph = true;

    /**
     * Creates a GridPanel and initializes all listeners.
     * @param wl The WindowLayout containing all the controls.
     */
    public GraphPanel(WindowLayout wl){
        windowLayout = wl;
        graph = windowLayout.getGraph();

        setFocusable(true);
        setBackground(background);
        setOpaque(true);

        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);

        setFont(new Font(Font.DIALOG, Font.BOLD, 12));

        setupActions();
        setupKeyBindings();

        graph.addGraphListener(this);
        colorCreator.addOptionListener(this);

        repaint(30);
    }

    @Override
    public void reactToGraphChange() {
        // Mark and curve updates run under the same monitor as the synchronized paintComponent, so
        // a paint never sees the sets half updated.
        synchronized (this) {
            updateMarked();
            updateCurveMultipliers();
        }
        repaint(30);
    }

    @Override
    public void nodesRepositioned() {
        repaint(30);
    }

    @Override
    public void edgeAdded(VisEdge e) {
        synchronized (this) {
            updateMarked();
            updateCurveMultiplier(e);
        }
        repaint(30);
    }

    @Override
    public void repaint() {
        // A plain repaint is delayed up to 50 ms so bursts of requests merge into one paint.
        repaint(50);
    }

    @Override
    public synchronized void paintComponent(Graphics g){
        // Passing false avoids asking for another repaint from inside a paint. While auto-fit is
        // on, zoom and center are recomputed here on every paint, which overrides any manual pan
        // or zoom.
        if(autoFitToGraph) fitToGraph(false);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(background);
        // The fill extends 10 pixels past each border to cover the panel edges fully.
        g2.fillRect(-10, -10, getWidth() + 20, getHeight() + 20);

        // The view is rebuilt from zoomPoint on every paint, so displacementX/Y only last until
        // the next paint. Any code that changes displacement must call updateZoomPoint()
        // afterwards, or the change is lost when this line recenters.
        centerAt(zoomPoint);
        // The view's transform goes on top of the one the panel is painted with (device scaling,
        // the position in its parent).
        at.setTransform(g2.getTransform());
        at.scale(zoom, zoom);
        // Scaling is applied before translating, so a virtual point v lands on screen at (v +
        // displacement) * zoom. screenToVirt and virtToScreen use the same formula and must stay
        // in step with this transform.
        at.translate(displacementX, displacementY);
        g2.setTransform(at);

        g2.setColor(Color.gray);
        drawZoomCross(g2);
        // Layers are painted bottom to top: edge lines, edge labels, all nodes, associated,
        // marked, highlighted, then pending marks. The later colors overdraw earlier ones.
        paintAllEdges(g2, false);

        paintAllEdges(g2, true);
        g2.setColor(unmarked);
        for(String id: graph.getNodeIDSet()) drawNode(g2, id, true);

        g2.setColor(associated);
        for(String id: associatedNodes) drawNode(g2, id, false);
        g2.setColor(marked);
        for(String id: markedNodes) drawNode(g2, id, false);

        if(showHighlighting) {
            g2.setColor(highlighted);
            highlightedNodes.forEach(id -> drawNode(g2, id, true));
        }
        g2.setColor(toBeMarked);
        for(String id: nodesToBeMarked) drawNode(g2, id, false);
        g2.setColor(toBeUnmarked);
        for(String id: nodesToBeUnmarked) drawNode(g2, id, false);

        g2.setColor(Color.gray);
        if(markRect != null)
            g2.drawRect((int)markRect.getX(), (int)markRect.getY(), (int)markRect.getWidth(), (int)markRect.getHeight());
        paintGrid(g2);
    }

    /**
     * Computes the bounds of all nodes; no grid is drawn.
     * @param g2 The graphics used to paint
     */
    public void paintGrid(Graphics2D g2){
        List<VisNode> nodes = graph.getNodes();
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        //Get min and max x and y coordinates
        int stop = nodes.size();
        for(int i = 0; i < stop; ++ i){
            VisNode node = nodes.get(i);
            if(node != null) {
                int nx = node.getX(), ny = node.getY();
                if(nx < minx) minx = nx;
                if(ny < miny) miny = ny;
                if(nx > maxx) maxx = nx;
                if(ny > maxy) maxy = ny;
            }
        }
    }
    /**
     * Paints all edges, only paints edge labels if requested.
     * @param g2 The graphics used to paint
     * @param drawLabel Whether to repaint the edges or edge labels
     */
    private void paintAllEdges(@NotNull Graphics2D g2, boolean drawLabel){
        // This is the visible window in virtual coordinates. At width 800, zoom 2 and
        // displacementX -100, it spans x 100 to 500.
        float left = (float)(0.0 / zoom - displacementX), right = (float)(getWidth() / zoom - displacementX),
                top = (float)(0.0 / zoom - displacementY), bottom = (float)(getHeight() / zoom - displacementY);
        Rectangle2D.Float rect = new Rectangle2D.Float(left, top, right - left, bottom - top);
        // Labels are drawn only when edges are shown. The line pass still draws marked, associated
        // and pending edges when edges are hidden.
        if(drawLabel && !showEdges) return;
        /* Normal edges */
        if(showEdges) {
            g2.setColor(unmarked);
            for (String id : graph.getEdgeIDs()) drawEdge(g2, id, drawLabel, rect, true);
        }
        /* Associated, highlighted, marked edges and selected edge */
        g2.setColor(associated);
        for(String id : associatedEdges) drawEdge(g2, id, drawLabel, rect, false);
        g2.setColor(marked);
        for(String id : markedEdges) drawEdge(g2, id, drawLabel, rect, false);
        if(showEdges && showHighlighting) {
            g2.setColor(highlighted);
            highlightedEdges.forEach(id -> {
                if(graph.hasEdge(id)) drawEdge(g2, id, drawLabel, rect, false);
            });
        }

        /* Edges to be marked or unmarked*/
        g2.setColor(toBeMarked);
        for(String id : edgesToBeMarked) drawEdge(g2, id, drawLabel, rect, false);
        g2.setColor(toBeUnmarked);
        for(String id : edgesToBeUnmarked) drawEdge(g2, id, drawLabel, rect, false);
    }

    private void drawZoomCross(@NotNull Graphics2D g2){
        if(showZoomCross) {
            g2.drawLine(zoomPoint.x - (int) (10 / zoom), zoomPoint.y,
                    zoomPoint.x + (int) (10 / zoom), zoomPoint.y);
            g2.drawLine(zoomPoint.x, zoomPoint.y - (int) (10 / zoom),
                    zoomPoint.x, zoomPoint.y + (int) (10 / zoom));
        }
    }

    /**
     * Draws a node on the map (if it should be drawn to begin with)
     * @param g2 The graphics used to paint
     * @param id The ID of the node to be drawn
     * @param useColorCreator whether to search our colorCreator for a color for our node
     */
    private void drawNode(@NotNull Graphics2D g2, String id, boolean useColorCreator) {
        if(!graph.hasNode(id)) return;
        VisNode n = graph.getNode(id);
        // Nodes are drawn when nodes are shown, or while they are in one of the marking sets.
        // Marked or pending nodes stay visible even with showNodes off.
        if(!showNodes && !associatedNodes.contains(id) && !nodesToBeMarked.contains(id) && !nodesToBeUnmarked.contains(id)
        && !markedNodes.contains(id)) return;
        if(!pointVisible(n.getX(), n.getY())) return;
        int x = n.getX(), y = n.getY();
        //Fixed size unless labels are shown
        int halfWidth = showNodeLabels ? n.getHalfWidth() : 14;
        int halfHeight = showNodeLabels ? n.getHalfHeight() : 14;
        Color oldColor = g2.getColor();
        //Take care of drawing highlighted node
        if(oldColor.equals(highlighted) && showHighlighting) {
            halfWidth *= highlightNodeSizeMultiplier;
            halfHeight *= highlightNodeSizeMultiplier;
            int sizeExtension = Math.max(16, Math.min((int)(16 / zoom), 200));
            int largeHalfWidth = halfWidth + sizeExtension / 2;
            int largeHalfHeight = halfHeight + sizeExtension / 2;
            if(n.isRectangular()){
                g2.fillRect(x - largeHalfWidth, y - largeHalfHeight, 2 * largeHalfWidth, 2 * largeHalfHeight);
            } else {
                g2.fillOval(x - largeHalfWidth, y - largeHalfHeight, 2 * largeHalfWidth, 2 * largeHalfHeight);
            }
        }
        if(useColorCreator && showColors && colorCreator.hasColor(n)) g2.setColor(colorCreator.getColor(n));
        else g2.setColor(oldColor);

        // Small nodes are filled as rectangles. A halfWidth of 14 at zoom 0.1 is 1.4 screen
        // pixels, below the 1.5 limit, so an oval would not show.
        if(!n.isRectangular() && !(halfWidth*zoom <= 1.5 || halfHeight*zoom <= 0.8)) g2.fillOval(x - halfWidth, y - halfHeight, 2*halfWidth, 2*halfHeight);
        else g2.fillRect(x - halfWidth, y - halfHeight, 2*halfWidth, 2*halfHeight);

        if(showNodeLabels && zoom >= 0.3) {
            g2.setColor(background);
            String label = n.getLabel();
            FontMetrics metrics = g2.getFontMetrics();
            Rectangle2D stringBounds = metrics.getStringBounds(label, g2);
            int w = (int) stringBounds.getWidth();
            int h = (int) stringBounds.getHeight();
            int d = metrics.getDescent();
            // Subtracting the descent from half the string height centers the text vertically on
            // the node.
            g2.drawString(label, x - w / 2, y + h / 2 - d);
        }
        g2.setColor(oldColor);
    }

    /**
     * Paints a given edge as well as its arrow if necessary, or only its label.
     * Will not paint anything if this edge can't be seen.
     * @param g2 The graphics used to paint
     * @param id The ID of the edge to be drawn
     * @param drawLabel Whether to only draw the label or anything but the label
     * @param winRect The rectangle representing our camera, whether an edge intersects with this will determine whether an edge gets drawn or not.
     * @param useColorCreator Whether to use our colorCreator to search for colors or not
     */
    private void drawEdge(@NotNull Graphics2D g2, String id, boolean drawLabel, @NotNull Rectangle2D winRect, boolean useColorCreator){
        VisEdge e = graph.getEdge(id);
        if(e.isHidden() && !showHiddenEdges) return;
        if(!showEdges && !associatedEdges.contains(id) && !edgesToBeMarked.contains(id) && !edgesToBeUnmarked.contains(id)
                && !markedEdges.contains(id)) return;
        VisNode from = e.getFrom();
        VisNode to = e.getTo();

        int x1 = from.getX();
        int x2 = to.getX();
        int y1 = from.getY();
        int y2 = to.getY();
        int xd = Math.abs(x2 - x1);
        int yd = Math.abs(y2 - y1);
        double limit = 5.0;
        //Don't repaint edges that couldn't be seen (too short), boost speed for big graphs
        if(xd*zoom < limit && yd*zoom < limit) return;
        if(!winRect.intersectsLine(x1, y1, x2, y2)) return;

        // Every drawn edge needs an entry in curveMultipliers. An edge without one is skipped.
        Integer multiplier = curveMultipliers.get(id);
        //Safeguard when not having set all multipliers: edges without an assigned multiplier are skipped for the time being
        if(multiplier == null) return;
        Color oldColor = g2.getColor();
        //Handle case of multiplier = 0 separately because of constants usage
        Shape curve;
        int cx;
        int cy;
        if(multiplier == 0){
            // For labels the shape itself is not drawn, so no line object is created.
            curve = drawLabel ? null : new Line2D.Float(x1, y1, x2, y2);
            //Used for labels and arrows as well
            cx = (x1+x2)/2;
            cy = (y1+y2)/2;
        } else {
            QuadCurve2D.Double qcurve = getCurvedEdge(x1, y1, x2, y2, multiplier);
            cx = (int)qcurve.getCtrlX();
            cy = (int)qcurve.getCtrlY();
            curve = qcurve;
        }
        String colorName = e.getColor();
        //Try to color
        if(colorName != null && useColorCreator && showColors && colorCreator.hasColor(colorName)) g2.setColor(colorCreator.getColor(colorName));
        //We want thickness of 1 for the unmarked edges, but at big zooms scale this down a bit (in both cases for dashed edges only 0.6 times the thickness)
        float thickness = 1 / Math.max((float)zoom, 0.1f);
        if(g2.getColor().equals(highlighted) && showHighlighting) thickness = (int)Math.ceil(4/zoom);

        if(!drawLabel)
        {
            Stroke oldStroke = g2.getStroke();
            // The dash length is 5/zoom virtual units, which keeps dashes about 5 screen pixels
            // long.
            if(e.isDashed()) g2.setStroke(new BasicStroke(thickness * 0.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, new float[]{(float) (1 / zoom) * 5}, 0.0f));
            else g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));

            g2.draw(curve);
            g2.setStroke(oldStroke);
            //Draw the arrow if drawing the edge and the edge is directed
            if(e.isDirected() && zoom > 0.3) drawArrow(g2, e, cx, cy);
        }
        else if(showEdgeLabels && zoom > 0.3) {
            Point labelPoint;
            // Labels sit past the middle, toward the target. For x1 = 0, cx = 50 and x2 = 100 this
            // gives (0 + 100 + 200) / 5 = 60. Longer edges use more target weight: x1 = 0, cx =
            // 100 and x2 = 200 give 800 / 6 ≈ 133.
            if(Math.abs(x1 - x2) < 100) labelPoint = new Point((x1+ 2*cx +2*x2)/5, (y1 + 2*cy + 2*y2)/5);
            else labelPoint = new Point((x1+ 2*cx +3*x2)/6, (y1 + 2*cy + 3*y2)/6);
            if(pointVisible(labelPoint)) {

                String label = e.getLabel();

                FontMetrics metrics = g2.getFontMetrics();
                Rectangle2D stringBounds = metrics.getStringBounds(label, g2);
                int w = (int)stringBounds.getWidth();
                int h = (int)stringBounds.getHeight();
                int d = metrics.getDescent();
                Color old = g2.getColor();
                g2.setColor(SEMI_TRANSPARENT);
                //Used by default for Edge labels
                g2.fillRoundRect(labelPoint.x - w / 4 - 2, labelPoint.y - 5*h / 8 - d, w + 4, h, h / 4, h / 4);
                g2.setColor(old.darker());
                g2.drawString(label, labelPoint.x - w / 4, labelPoint.y + h / 4 - d);
            }
        }
        // Restoring the color keeps a per-edge color from leaking into the next edge of the same
        // layer.
        g2.setColor(oldColor);
    }

    /**
     * Draws the arrow of a given edge. Depending on the hasFilledArrow(), hasEmptyArrow() and hasBarbedArrow() properties of the input VisEdge we draw either
     * nothing, a barbed arrow, empty arrow or filled arrow.
     * @param g2 The graphics used to paint
     * @param e The edge whose arrow is to be drawn
     * @param curvecx The X coordinate of the control point of the quadratic equation (for non-curved edges (p1.x + p2.x) / 2)
     * @param curvecy The Y coordinate of the control point of the quadratic equation (for non-curved edges (p1.y + p2.y) / 2)
     */
    //Arrow direction determined by vector geometry
    private void drawArrow(@NotNull Graphics2D g2, @NotNull VisEdge e, int curvecx, int curvecy){
        VisNode n2 = e.getTo();
        int x2 = n2.getX();
        int y2 = n2.getY();
        String id = n2.getID();
        boolean targetNodeInvisible = !showNodes && !associatedNodes.contains(id) && !nodesToBeMarked.contains(id)
                && !nodesToBeUnmarked.contains(id) && !markedNodes.contains(id);
        // When the target node is not drawn, a half size of 1 lets the tip reach almost to the
        // node's position instead of stopping at an invisible border.
        int halfWidth = targetNodeInvisible ? 1 : n2.getHalfWidth();
        int halfHeight = targetNodeInvisible ? 1 : n2.getHalfHeight();
        if(highlightedNodes.contains(id) && showHighlighting){
            halfWidth *= highlightNodeSizeMultiplier;
            halfHeight *= highlightNodeSizeMultiplier;
            int sizeExtension = Math.max(16, Math.min((int)(16 / zoom), 200));
            halfWidth += sizeExtension / 2;
            halfHeight += sizeExtension / 2;
        }

        //Ensures that nothing scales below 1 pixel which would cause issues
        // The clamp keeps the arrow from shrinking below its size at zoom 1 and caps its growth at
        // ten times. At zoom 0.05, d = 40 and h = 120 virtual units. At zoom 2, d = 4 and h = 12.
        double adjustment = Math.min(1, Math.max(0.1, zoom));

        //Size parameters
        int d = (int)(4/adjustment);
        int h = (int)(12/adjustment);

        //General arrow orientation
        int dx = x2 - curvecx;
        int dy = y2 - curvecy;
        //Get the slope of the arrow (dy/dx) and other useful statistics
        double hyp = Math.sqrt(dx*dx+dy*dy);
        double sin = dy/hyp;
        double cos = dx/hyp;

        /* Now we try to find the coordinates of the Arrow. For all points, calculate
         * coordinates assuming 0/0 is the control point and that the edge runs along the x axis. Then rotate
         * and translate by (curvecx, curvecy), so that the tip of the arrow is at the correct position*/

        // We determine the length along the axis of our coordinate, then calculate the y coordinates of A, B and C based on those, the x coordinates
        // always stay the same (after some translation in the case of C)
        double ax;
        double ay = 0;
        //Take the less aggressive of the two factors and scale accordingly
        if(n2.isRectangular()){
            //Slope multiplier - basically we take the less aggressive slope
            double absCos = Math.abs(cos);
            double absSin = Math.abs(sin);
            // This is the distance from the node center to the rectangle border in the edge
            // direction. The side whose limit is reached first wins. With halfWidth 20, halfHeight
            // 10 and a horizontal edge (sin 0), halfHeight/0 is Infinity in double arithmetic, so
            // 20 is chosen. Since sin² + cos² = 1, the square root below equals that ratio.
            double ratio = Math.min(halfHeight/absSin, halfWidth/absCos);
            absCos *= ratio;
            absSin *= ratio;
            ax = hyp - Math.sqrt(absCos*absCos+absSin*absSin);
        }
        else{
            //Distance from the ellipse center to its border in the direction of the edge
            ax = hyp - (halfWidth * halfHeight) / Math.sqrt(halfWidth*halfWidth*sin*sin+halfHeight*halfHeight*cos*cos);
        }
        // B and C lie h units back from the tip along the edge and d units to either side (+d for
        // B, -d for C). That gives a triangle 2d wide and h long.
        double bx = ax - h;
        double cx = ax - h;

        double cy = -d;

        //Now rotate & translate
        /*
        Formula is
        x_new = cos * x - sin * y + H
        y_new = sin * x + cos * y + K
        Where H/K are curvecx/curvecy
        */
        double axr = cos*ax - sin*ay + curvecx;
        double ayr = sin*ax + cos*ay + curvecy;

        double bxr = cos*bx - sin*d + curvecx;
        double byr = sin*bx + cos*d + curvecy;

        double cxr = cos*cx - sin*cy + curvecx;
        double cyr = sin*cx + cos*cy + curvecy;

        int xPoints[] = new int[]{(int)axr, (int)bxr, (int)cxr}, yPoints[] = new int[]{(int)ayr, (int)byr, (int)cyr};
        //Draw a filled triangle if the edge is supposed to have a filled arrow
        if(e.hasFilledArrow()) {
            g2.drawPolygon(xPoints, yPoints, 3);
            g2.fillPolygon(xPoints, yPoints, 3);
        } else if(e.hasEmptyArrow()){
            Stroke oldS = g2.getStroke();
            g2.setStroke(new BasicStroke(2.0f));
            g2.drawPolygon(xPoints, yPoints, 3);
            g2.setStroke(oldS);
            Color oldC = g2.getColor();
            // The background fill hides the edge line that runs under the triangle, so the arrow
            // reads as hollow.
            g2.setColor(background);
            g2.fillPolygon(xPoints, yPoints, 3);
            g2.setColor(oldC);
        } else if(e.hasBarbedArrow()){
            g2.drawLine((int)axr, (int)ayr, (int)bxr, (int)byr);
            g2.drawLine((int)axr, (int)ayr, (int)cxr, (int)cyr);
        }
    }

    /**
     * Computes the quadratic curve that would connect to nodes in the visualizer
     * @param x1 The x coordinate of the first node
     * @param y1 The y coordinate of the first node
     * @param x2 The x coordinate of the second node
     * @param y2 The y coordinate of the second node
     * @param multiplier The multiplier used to determine how strongly the edge should curve. If zero we return a straight edge.
     * @return The computed curved edge
     */
    @NotNull //If control point on Y axis is =...0... we get straight line, otherwise curving becomes greater with increasing absolute value. Can be pos. or neg.
    private QuadCurve2D.Double getCurvedEdge(int x1, int y1, int x2, int y2, int multiplier){
        int dx = x2-x1;
        int dy = y2-y1;
        //Get the slope of the points (dy/dx) and other useful statistics
        double hyp = Math.sqrt(dx*dx+dy*dy);
        double sin = dy/hyp;
        double cos = dx/hyp;

        // The control point sits halfway along the edge and is pushed sideways by sqrt(length) *
        // multiplier. For (0,0) to (100,0) with multiplier 2, curveConst is 10 * 2 = 20 and the
        // control point is (50,20). The offset is rotated with the edge direction, so the reverse
        // edge (100,0) to (0,0) gets (50,-20) and bows to the other side with the same positive
        // multiplier.
        double curveConst = Math.sqrt(hyp)*multiplier;
        //cx is half the way along the edge
        double cx = hyp/2.0;

        double cxr = cos*cx - sin*curveConst + x1;
        double cyr = sin*cx + cos*curveConst + y1;

        return new QuadCurve2D.Double(x1, y1, cxr, cyr, x2, y2);
    }

    @Override
    /**
     * If a node or an edge was clicked on, marks that object, respecting whether ctrl was pressed.
     */
    public void mouseClicked(@NotNull MouseEvent e) {
        pressDownPoint = screenToVirt(mousePosition);
        String nid = nodeAt(pressDownPoint);
        if(!nid.isEmpty()) componentClicked(markedNodes, nid, e.isControlDown());
        else{
            String eid = edgeAt(pressDownPoint);
            if(!eid.isEmpty()) componentClicked(markedEdges, eid, e.isControlDown());
        }
    }

    /**
     * Tries to mark or unmark clicked component (depending on what its current status is)
     * @param container The container to remove the component from/add it to
     * @param id The ID of the component clicked
     * @param ctrl Whether the control key is down
     */
    private void componentClicked(@NotNull Set<String> container, String id, boolean ctrl){
        // With Ctrl, the component is toggled in its own set. Without Ctrl, both node and edge
        // marks are cleared first, and a null id leaves nothing marked.
        if(id != null && ctrl){
            if(container.contains(id)) container.remove(id);
            else container.add(id);
        }
        else if(!ctrl){
            markedEdges.clear();
            markedNodes.clear();
            if(id != null) container.add(id);
        }
        colorAssociation = true;
        updateAssociatedNodes();
        updateAssociatedEdges();
        informListeners();
        repaint(getBounds());
    }

    @Override
    /**
     * Adds the given node to the highlighted nodes, clearing previous highlights if requested
     */
    public void reactToNodeHighlight(String nodeID, boolean clearOld) {
        // Only the sets change. No repaint or listener call happens here.
        if(clearOld){ highlightedNodes.clear(); highlightedEdges.clear(); }
        if(nodeID != null) highlightedNodes.add(nodeID);
    }

    /**
     * Highlights the nodes of a path and the edges leading from each node to the next one.
     * @param nodeIDs The list of IDs to be added to the set of highlighted nodes
     * @param clearOld Whether to clear the collection of previously highlighted nodes and edges
     */
    @Override
    public void reactToPathHighlight(List<String> nodeIDs, boolean clearOld) {
        // With association off, updateAssociatedNodes/Edges return early. The cleared association
        // sets stay empty until a click, drag or release turns it back on.
        colorAssociation = false;
        associatedEdges.clear();
        associatedNodes.clear();
        if(clearOld){
            highlightedEdges.clear();
            highlightedNodes.clear();
        }
        for(int i = 0; i < nodeIDs.size(); i++){
            highlightedNodes.add(nodeIDs.get(i));
            //Mark connected edges between this node and the last one
            if(i > 0){
                // Only edges directed from the previous path node into this one are highlighted.
                // Other edges between the two nodes are not.
                for(String e : graph.getConnectedEdges(nodeIDs.get(i))){
                    if(graph.getEdge(e).getFrom().getID().equals(nodeIDs.get(i-1))) highlightedEdges.add(e);
                }
            }
        }
        informListeners();
        repaint(getBounds());
    }

    @Override
    /**
     * Just marks the given node, removing all others
     */
    public void reactToNodeSelected(String nodeID){
        componentClicked(markedNodes, nodeID, false);
    }

    private void setDragging(boolean newVal){ setDragging(newVal, false); }

    /**
     * Sets the dragging property of the GridPanel to a new value and - more importantly - it informs the graph layout.
     * @param newVal The new value to be attributed to "dragging"
     * @param dueToAlt If setting to TRUE, whether alt was pressed to allow moving the nodes even while there are none marked.
     */
    private void setDragging(boolean newVal, boolean dueToAlt){
        // The layout is told only on a real change. Calling with true while already dragging keeps
        // the existing draggingDueToAlt flag.
        if(newVal != dragging){
            //Lock all current nodes (except those marked)
            if(newVal) {
                graph.getLayout().setCurrentlyDragging(markedNodes);
                draggingDueToAlt = dueToAlt;
            }
            else {
                graph.getLayout().setCurrentlyDragging(null);
                draggingDueToAlt = false;
            }
            dragging = newVal;
        }
    }

    @Override
    /**
     * Main use is setting up the marking rect in case we are in a marking procedure. In case on a node on top of which we're pressing,
     * we instead decide to prepare to initiate a dragging
     */
    public void mousePressed(@NotNull MouseEvent e){
        pressDownPoint = screenToVirt(mousePosition);
        ctrlWasPressed = e.isControlDown();
        middleMouseButtonWasPressed = SwingUtilities.isMiddleMouseButton(e);
        //Drag if on a marked node, mark otherwise unless the middle mouse button is used
        String nid = nodeAt(pressDownPoint);
        boolean onNode = !nid.isEmpty();
        boolean alreadyMarked = markedNodes.contains(nid);
        //By middleMouse button we want to drag the grid
        if(onNode && alreadyMarked){
            marking = false;
            setDragging(true);
        } else if(!middleMouseButtonWasPressed) {
            marking = true;
            setDragging(false);
            markRect = new Rectangle2D.Double();
        } else {
            marking = false;
            setDragging(false);
        }
        repaint(30);
        repaint(10);
    }

    @Override
    /**
     * Resets all variables to normal values, cancels dragging, etc.
     */
    public void mouseReleased(MouseEvent e) {
        // Pending additions are applied before pending removals. The two sets are built disjoint
        // in mouseDragged.
        markedNodes.addAll(nodesToBeMarked);
        markedNodes.removeAll(nodesToBeUnmarked);

        markedEdges.addAll(edgesToBeMarked);
        markedEdges.removeAll(edgesToBeUnmarked);
        // Panning changed displacement, so the zoom point must follow or the next paint recenters
        // back.
        if(middleMouseButtonWasPressed) updateZoomPoint();
        markRect = null;
        marking = false;
        //Get rid of any leftovers from things we only needed for rect marking
        nodesToBeMarked.clear();
        nodesToBeUnmarked.clear();
        edgesToBeMarked.clear();
        edgesToBeUnmarked.clear();
        setDragging(false);
        pressDownPoint = null;
        ctrlWasPressed = false;
        middleMouseButtonWasPressed = false;
        colorAssociation = true;
        updateAssociatedNodes();
        updateAssociatedEdges();
        informListeners();
        repaint(30);
    }

    @Override
    /**
     * Either calls the dragging, marking or scrolling procedure, depending on what we're currently doing
     */
    public void mouseDragged(@NotNull MouseEvent e) {
        // The old position is converted before the mouse position updates, so dx/dy is the virtual
        // movement since the previous drag event.
        Point old = screenToVirt(mousePosition);
        updateMousePosition(e);
        //Move nodes of initiated dragging, or of Alt is pressed (only while allowed)
        if(dragging|| !markedNodes.isEmpty() && e.isAltDown()) {
            setDragging(true, true);
            Point p = screenToVirt(mousePosition);
            int dx = p.x - old.x;
            int dy = p.y - old.y;
            graph.moveNodes(markedNodes, dx, dy);
        } else if(marking) {
            //Update marked nodes on drag while ctrl is being pressed
            if(!ctrlWasPressed) {
                markedNodes.clear();
                markedEdges.clear();
            }
            updateMarkRectDim();
            nodesToBeMarked.clear();
            nodesToBeUnmarked.clear();
            edgesToBeMarked.clear();
            edgesToBeUnmarked.clear();
            if(e.isControlDown()){
                for (String nid : findNodesInMarkRect()){
                    if(markedNodes.contains(nid)) nodesToBeUnmarked.add(nid);
                    else nodesToBeMarked.add(nid);
                }
                for(String eid : findEdgesInMarkRect()){
                    if(markedEdges.contains(eid)) edgesToBeUnmarked.add(eid);
                    else edgesToBeMarked.add(eid);
                }
            }
            else{
                nodesToBeMarked.addAll(findNodesInMarkRect());
                edgesToBeMarked.addAll(findEdgesInMarkRect());
            }
            colorAssociation = true;
            updateAssociatedNodes();
            updateAssociatedEdges();
            informListeners();
        } else if(middleMouseButtonWasPressed){
            Point p = screenToVirt(mousePosition);
            assert pressDownPoint != null;
            // The delta is taken from the fixed press point, not the previous event. After
            // displacement moves by it, the cursor maps back onto pressDownPoint. At zoom 1,
            // pressing at virtual x 100 and moving 10 pixels gives dx = 10, and after the shift
            // the cursor maps to 100 again.
            int dx = p.x - pressDownPoint.x;
            int dy = p.y - pressDownPoint.y;
            displacementX += dx;
            displacementY += dy;
            updateZoomPoint();
        }
        repaint(30);
    }

    private void updateAssociatedNodes() {
        if(!colorAssociation) return;
        associatedNodes.clear();
        //Consider connected nodes the nodes which we can go to over one edge, which was marked, or whose node is marked
        for (String nid: markedNodes) {
            // Associated nodes are reached over one edge from a marked node, or are ends of a
            // marked edge. Marked nodes are never associated.
            for(String eid: graph.getConnectedEdges(nid)) for(String nid2: graph.getConnectedNodes(eid)) {
                if(!nid.equals(nid2) && !markedNodes.contains(nid2)) associatedNodes.add(nid2);
            }
        }
        for(String eid: markedEdges) for(String nid :graph.getConnectedNodes(eid)) {
            if(!markedNodes.contains(nid)) associatedNodes.add(nid);
        }
    }

    private void updateAssociatedEdges() {
        if(!colorAssociation) return;
         associatedEdges.clear();
        //Mark all connected edges
         for(String nid: markedNodes) for(String eid: graph.getConnectedEdges(nid)) {
             if(!markedEdges.contains(eid)) associatedEdges.add(eid);
         }
    }

    /**
     * Updates the bounds of the rectangle used to mark nodes.
     */
    private void updateMarkRectDim(){
        if(pressDownPoint == null){
            pressDownPoint = screenToVirt(mousePosition);
        }
        if(markRect == null) markRect = new Rectangle2D.Double();
        Point p = screenToVirt(mousePosition);
        int rectStartX = Math.min(pressDownPoint.x, p.x);
        int rectEndX = Math.max(pressDownPoint.x, p.x);
        int rectStartY = Math.min(pressDownPoint.y, p.y);
        int rectEndY = Math.max(pressDownPoint.y, p.y);
        int rectWidth = rectEndX - rectStartX;
        int rectHeight = rectEndY - rectStartY;
        markRect.setRect(rectStartX, rectStartY, rectWidth, rectHeight);
    }

    public void setShowZoomCross(boolean b){
        showZoomCross = b;
        repaint(30);
    }

    public void setShowEdges(boolean b){
        showEdges = b;
        repaint(30);
    }

    public void setShowNodes(boolean b){
        showNodes = b;
        repaint(30);
    }

    public void setShowNodeLabels(boolean b){
        showNodeLabels = b;
        repaint(30);
    }

    public void setShowEdgeLabels(boolean b){
        showEdgeLabels = b;
        repaint(30);
    }

    public void setShowHiddenEdges(boolean b){
        showHiddenEdges = b;
        repaint(30);
    }

    public void setShowColors(boolean b) {
        showColors = b;
        repaint(30);
    }

    /**
     * Returns a node at a given position in virtual coordinates. If multiple nodes overlap, only one node is returned
     * @param p The point to search on
     * @return The ID of the node, or an empty string if none can be found
     */
    private String nodeAt(@NotNull Point p){
        for(String id: graph.getNodeIDs()){
            if(!showNodes && !associatedNodes.contains(id) && !nodesToBeMarked.contains(id) && !nodesToBeUnmarked.contains(id)
                    && !markedNodes.contains(id)) continue;
            VisNode n = graph.getNode(id);
            int x = n.getX();
            int y = n.getY();
            int halfWidth = n.getHalfWidth();
            int halfHeight = n.getHalfHeight();
            //Scale up node if highlighted
            if(highlightedNodes.contains(id)) {
                halfWidth *= highlightNodeSizeMultiplier;
                halfHeight *= highlightNodeSizeMultiplier;
            }
            //Base our check on the structure of the drawn node (oval or rectangular)
            Shape s;
            if(n.isRectangular()) {
                s = new Rectangle2D.Double(x - halfWidth, y - halfHeight, 2 * halfWidth, 2 * halfHeight);
            } else {
                s = new Ellipse2D.Double(x - halfWidth, y - halfHeight, 2 * halfWidth, 2 * halfHeight);
            }
            // The first match in the graph's node order wins. A miss returns "" rather than null.
            if(s.contains(p.x, p.y)) return id;
        }
        return "";
    }

    /**
     * Returns the edge at a given position (if existent), otherwise returns empty string.
     * The search area grows step by step around the point.
     * @param p The point in virtual coordinates where to search
     * @return The ID of the found edge or "" if none can be found
     */
    private String edgeAt(@NotNull Point p){
        Rectangle2D clickArea = new Rectangle2D.Double();
        // The search square grows from 0 to 9 units around p, so nearer edges win. Offsets use
        // integer halves: i = 1 gives offset 0 and width 1. The hit test uses the straight segment
        // between the two node positions.
        for(int i = 0; i < 10; ++ i){
            clickArea.setFrame(p.x - i/2, p.y - i/2, i, i);
            for(String id : graph.getEdgeIDs()) {
                VisEdge e = graph.getEdge(id);
                // Edges are clickable while shown, or while in one of the marking sets. Hidden
                // edges also need showHiddenEdges.
                if((e.isHidden() && !showHiddenEdges || !showEdges) && !associatedEdges.contains(id) && !edgesToBeMarked.contains(id)
                        && !edgesToBeUnmarked.contains(id) && !markedEdges.contains(id)) continue;
                Point from = e.getFrom().getPosition();
                Point to = e.getTo().getPosition();
                if(lineCollidesWithRect(from.x, from.y, to.x, to.y, clickArea)) return id;
            }
        }
       return "";
    }

    /**
     * Finds nodes contained at least partially in the drawn rectangle.
     * @return The IDs of the nodes
     */
    @NotNull
    private List<String> findNodesInMarkRect(){
        List<String> ls = new LinkedList<>();
        for(String id : graph.getNodeIDs()){
            if(!showNodes && !associatedNodes.contains(id) && !nodesToBeMarked.contains(id) && !nodesToBeUnmarked.contains(id)
                    && !markedNodes.contains(id)) continue;
            VisNode n = graph.getNode(id);
            int x = n.getX();
            int y = n.getY();
            int halfWidth = n.getHalfWidth();
            int halfHeight = n.getHalfHeight();
            RectangularShape drawnNode;
            if(n.isRectangular()){
                drawnNode = new Rectangle2D.Double(x-halfWidth, y-halfHeight, halfWidth*2, halfHeight*2);
            } else{
                drawnNode = new Ellipse2D.Double(x-halfWidth, y-halfHeight, halfWidth*2, halfHeight*2);
            }
            // A node counts as soon as its drawn shape overlaps the rectangle, not only when it
            // lies fully inside.
            if(markRect != null && drawnNode.intersects(markRect)) ls.add(id);
        }
        return ls;
    }

    /**
     * Finds edges intersecting with the current mark rectangle and returns their IDs.
     * @return The IDs of the found edges
     */
    @NotNull
    private List<String> findEdgesInMarkRect(){
        List<String> ls = new LinkedList<>();
        for(String id : graph.getEdgeIDs()){
            VisEdge e = graph.getEdge(id);
            if((e.isHidden() && !showHiddenEdges || !showEdges) && !associatedEdges.contains(id) && !edgesToBeMarked.contains(id)
                    && !edgesToBeUnmarked.contains(id) && !markedEdges.contains(id)) continue;
            Point from = e.getFrom().getPosition();
            Point to = e.getTo().getPosition();
            if(markRect != null && lineCollidesWithRect(from.x, from.y, to.x, to.y, markRect)) ls.add(id);
        }
        return ls;
    }

    /**
     * Converts a point that was in screen coordinates to x and y (relative to the top left corner of the panel)
     * to virtual coordinates which then point to where in reality it should point to. This is useful due to the fact that
     * the user might have scrolled or zoomed, making the current position unrelated to reality
     * Helpful for determining whether something is on a certain position or how close it is to
     * the top left corner.
     * @param p The point to be converted
     * @return The position converted to virtual coordinates
     */
    @NotNull
    private Point screenToVirt(@NotNull Point p){
        // This is the inverse of the paint transform, truncated to int. At zoom 2 and
        // displacementX -100, screen x 300 maps to 300/2 + 100 = 250.
        return new Point((int) (p.x / zoom - displacementX), (int) (p.y / zoom - displacementY));
    }

    /**
     * Converts a point in virtual coordinates to the drawn screen representation.
     * @param p The point in virtual coordinates
     * @return A new instance representing the point in screen coordinates
     */
    @NotNull
    private Point virtToScreen(@NotNull Point p){
        return new Point((int) ((p.x + displacementX) * zoom), (int)( (p.y + displacementY) * zoom));
    }

    @Override
    /**
     * Changes zoom level to that calculated by the MouseWheelEvent. Also, changes zoom point.
     */
    public void mouseWheelMoved(@NotNull MouseWheelEvent e) {
        windowLayout.requestFocus();
        //Prevent rejecting user zoom request
        setAutoFitToGraph(false);
        Point mousePointScreen = e.getPoint();
        double oldzoom = zoom;
        // Each wheel notch changes zoom by 15% of its current value, so steps stay proportional.
        // One notch away from the user takes zoom 1 to 0.85, one notch toward the user takes it to
        // 1.15.
        double diff =  0.15*zoom * e.getWheelRotation();
        zoom -= diff;

        //We only want to change displacementX/Y so that the mouse stays on top of the same pixel in the new representation,
        //the latter is the case if the current pixel in screen coordinates corresponds to the same pixel
        //before in screen coords. Screen coords are also zoom dependent so that's how we manage to zoom in to the mouse position

        //Prevent zooming out too much
        zoom = zoom < 0.005 ? 0.005 : zoom;
        // This keeps the virtual point under the mouse fixed. v = s/zoom - displacement must give
        // the same v before and after, so displacement grows by s/zoom' - s/zoom. At screen x 400,
        // zooming from 1 to 0.85 shifts displacementX by about 470.6 - 400 = 70.
        displacementX = (int) (displacementX + mousePointScreen.x/zoom - mousePointScreen.x/oldzoom);
        displacementY = (int) (displacementY + mousePointScreen.y/zoom - mousePointScreen.y/oldzoom);

        updateZoomPoint();
        repaint(30);
    }

    /**
     * Centers the drawn perspective around the given coordinates.
     * @param x The new center point X
     * @param y The new center point Y
     */
    private void centerAt(int x, int y){
        //Positive displacement means we need to decrease the x/y value to reach the correct location
        displacementX = -x + (int)(getWidth() / zoom) / 2;
        displacementY = -y + (int)(getHeight() / zoom) / 2;
    }

    private void centerAt(@NotNull Point p) {
        centerAt(p.x, p.y);
    }

    private void updateZoomPoint() {
        zoomPoint = screenToVirt(new Point(getWidth() / 2, getHeight() / 2));
    }

    @Override
    /**
     * Updates the mouse position and puts keyboard focus on this grid.
     */
    public void mouseMoved(@NotNull MouseEvent e) {
        windowLayout.requestFocus();
        updateMousePosition(e);
    }

    /**
     * Updates the mouse position.
     * @param e The mouse event causing the change.
     */
    private void updateMousePosition(@NotNull MouseEvent e){
        mousePosition.x = e.getX();
        mousePosition.y = e.getY();
    }

    @Override
    public void mouseEntered(MouseEvent e) { }

    @Override
    public void mouseExited(MouseEvent e) { }

    /**
     * Creates all key bindings used to control the grid, mainly arrowkeys and alt
     */
    private void setupKeyBindings(){
        // The bindings are registered on windowLayout with WHEN_FOCUSED, which is why the mouse
        // handlers move focus to windowLayout.
        windowLayout.getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("UP"), "up");
        windowLayout.getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DOWN"), "down");
        windowLayout.getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("LEFT"), "left");
        windowLayout.getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("RIGHT"), "right");
        windowLayout.getActionMap().put("up", upArrowPressed);
        windowLayout.getActionMap().put("down", downArrowPressed);
        windowLayout.getActionMap().put("left", leftArrowPressed);
        windowLayout.getActionMap().put("right", rightArrowPressed);
        // The true argument binds the key release. Only an Alt-started drag ends here.
        windowLayout.getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, 0, true), "altRelease");
        windowLayout.getActionMap().put("altRelease", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(draggingDueToAlt) setDragging(false);
            }
        });
    }

    /**
     * Defines the behavior of all actions associated with the arrow keybindings.
     */
    private void setupActions(){
        upArrowPressed = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Moving displacementY up shifts the content down. Dividing by zoom makes each
                // press move 50 screen pixels at any zoom.
                displacementY += 50/zoom;
                updateZoomPoint();
                repaint(getBounds());
            }
        };
        downArrowPressed = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                displacementY -= 50/zoom;
                updateZoomPoint();
                repaint(getBounds());
            }
        };
        leftArrowPressed = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                displacementX += 50/zoom;
                updateZoomPoint();
                repaint(getBounds());
            }
        };
        rightArrowPressed = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                displacementX -= 50/zoom;
                updateZoomPoint();
                repaint(getBounds());
            }
        };

    }

    /**
     * Returns true if a given point is seen on the current perspective we are looking from (dependent on zoom level, user position, etc.)
     * @param p The point to be checked for being seen
     * @return true if the point is visible, false otherwise
     */
    private boolean pointVisible(@NotNull Point p) {
        //node position in real coordinates minus real top left corner coordinates should be between current displacement
        // and displacement + fullLength
        return pointVisible(p.x, p.y);
    }

    private boolean pointVisible(int x, int y){
        int minX = -displacementX;
        int minY = -displacementY;
        int maxX = minX + (int)(getWidth() / zoom);
        int maxY = minY + (int)(getHeight() / zoom);
        // Bounds are inclusive, and the test uses the visible window in virtual coordinates.
        return !(x < minX || x > maxX || y > maxY || y < minY);
    }
    /**
     * Whether the Line2D we get from the two points intersects with the given rectangle.
     * @param x1 The first point x
     * @param y1 The first point y
     * @param x2 The second point x
     * @param y2 The second point y
     * @param rect The rectangle to be intersected
     * @return true if the line lies inside the rectangle or crosses one of its sides
     */
    private boolean lineCollidesWithRect(int x1, int y1, int x2, int y2, @NotNull Rectangle2D rect){
        // A segment lying completely inside the rectangle crosses no side, so that case is
        // answered before the side tests.
        if(rect.getMinX() <= x1 && x1 <= rect.getMaxX() && rect.getMinX() <= x2 && x2 <= rect.getMaxX() &&
                rect.getMinY() <= y1 && y1 <= rect.getMaxY() && rect.getMinY() <= y2 && y2 <= rect.getMaxY()){
            return true;
        }
        //Otherwise check for an intersection with each side of the rectangle
        Line2D.Double l = new Line2D.Double(x1, y1, x2, y2);
        Line2D.Double top = new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getMaxX(), rect.getMaxY());
        Line2D.Double bot = new Line2D.Double(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMinY());
        Line2D.Double left = new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getMinX(), rect.getMinY());
        Line2D.Double right = new Line2D.Double(rect.getMaxX(), rect.getMaxY(), rect.getMaxX(), rect.getMinY());
        return linesCollide(l, top) || linesCollide(l, bot) || linesCollide(l, left) || linesCollide(l, right);
    }

    private boolean linesCollide(@NotNull Line2D.Double l1, @NotNull Line2D.Double l2){
        //Parametric segment intersection test: both parameters have to lie within [0, 1]
        double s1_x, s1_y, s2_x, s2_y;
        s1_x = l1.x2 - l1.x1;     s1_y = l1.y2 - l1.y1;
        s2_x = l2.x2 - l2.x1;     s2_y = l2.y2 - l2.y1;

        double s, t;
        s = (-s1_y * (l1.x1 - l2.x1) + s1_x * (l1.y1 - l2.y1)) / (-s2_x * s1_y + s1_x * s2_y);
        t = ( s2_x * (l1.y1 - l2.y1) - s2_y * (l1.x1 - l2.x1)) / (-s2_x * s1_y + s1_x * s2_y);

        // s and t are positions along the two segments. The segments meet only when both fall
        // within [0, 1].
        return s >= 0 && s <= 1 && t >= 0 && t <= 1;
    }

    /**
     * Adds a new listener to be informed when this GridPanel processes significant changes in receiving or setting elements as selected
     * @param l The newly added listener
     */
    public void addListener(GridPanelListener l){
        listeners.add(l);
    }

    /**
     * We inform all GridPanelListener classes about elements that are newly marked or unmarked. Does so by implementing the observer pattern.
     */
    private void informListeners(){
        for(GridPanelListener l: listeners) l.reactToGridPanelChange();
    }

    private void updateMarked(){
        // Ids whose element left the graph are dropped, then nodes the graph asks to be marked are
        // added.
        markedNodes.removeIf(nid -> !graph.idTakenByNode(nid));
        //Copy so the set isn't modified while iterating over it
        List<String> copy = new LinkedList<>(markedEdges);
        // The ids are collected into a copy first, because removing from markedEdges while
        // streaming over it would be a concurrent modification.
        copy.stream().filter(eid -> !graph.idTakenByEdge(eid)).forEach(eid -> markedEdges.remove(eid));
        copy = new LinkedList<>(graph.getNodesToBeMarked());
        markedNodes.addAll(copy);
        updateAssociatedNodes();
        updateAssociatedEdges();
        informListeners();
    }

    private void updateCurveMultipliers() {
        for(String eid: graph.getEdgeIDs()){
            if(!curveMultipliers.containsKey(eid)) {
                VisEdge e = graph.getEdge(eid);
                updateCurveMultiplier(e);
            }
        }
    }

    /**
     * (Re)calculates the curvature multiplier for the given VisEdge and adds it to the corresponding hashmap
     * @param e The edge to be calculated
     */
    private void updateCurveMultiplier(VisEdge e) {
        int multiplier = 0;
        String eid = e.getID();
        // Only edges that already have a multiplier count, so the first edge between two nodes
        // stays straight (0). Each earlier parallel edge in the same direction adds 2: three such
        // edges added in turn get 0, 2 and 4. An opposite-direction partner adds 2 only while the
        // multiplier is still 0. Existing entries are never recomputed.
        for(String eid2: graph.getConnectedEdges(e.getFrom().getID())){
            VisEdge e2 = graph.getEdge(eid2);
            boolean parallelSameDirection = !eid.equals(eid2) && e.getFrom().equals(e2.getFrom()) && e.getTo().equals(e2.getTo());
            boolean parallelOppositeDirection = !eid.equals(eid2) && e.getFrom().equals(e2.getTo()) && e.getTo().equals(e2.getFrom());
            if(parallelOppositeDirection && curveMultipliers.containsKey(e2.getID()) && multiplier == 0) {
                multiplier += 2;
            }
            else if (parallelSameDirection && curveMultipliers.containsKey(e2.getID())){
                multiplier += 2;
            }
        }
        curveMultipliers.put(eid, multiplier);
    }

    /**
     * Sets the zoom level so that the whole graph fits on the screen. Does not do so if no nodes are loaded.
     */
    public void fitToGraph(boolean triggerRepaint){
        List<VisNode> nodes = graph.getNodes();
        if(nodes.isEmpty()) return;
        //Left and right most point of our graph
        VisNode current = nodes.get(0);
        int minX = current.getX();
        int maxX = minX;
        int minY = current.getY();
        int maxY = minY;
        //Largest width and height of a node
        int maxHalfWidth = current.getHalfWidth();
        int maxHalfHeight = current.getHalfHeight();
        for (int i = 1; i < nodes.size(); ++i) {
            current = nodes.get(i);
            minX = Math.min(minX, current.getX());
            maxX = Math.max(maxX, current.getX());
            minY = Math.min(minY, current.getY());
            maxY = Math.max(maxY, current.getY());
            maxHalfWidth = Math.max(maxHalfWidth, current.getHalfWidth());
            maxHalfHeight = Math.max(maxHalfHeight, current.getHalfHeight());
        }
        //Difference between min and max, then add maximum size of a node
        int xDiff = maxX - minX + 2 * highlightNodeSizeMultiplier * maxHalfWidth;
        // The padding leaves room for nodes enlarged by highlighting at the outermost positions.
        // Even a single node gives a nonzero extent of 4 half-widths at the default multiplier.
        int yDiff = maxY - minY + 2 * highlightNodeSizeMultiplier * maxHalfHeight;
        //We ideally want the ratio to be one zoom so we divide the target by the "from",
        // Both are determined by screen size, currently we get either more zoomed in horizontally or vertically.
        float ratio = Math.max((float) xDiff / getWidth(), (float) yDiff / getHeight());
        //(Pixel size of screen) / (divide both by our ratio)
        zoom = Math.min(1, 1 / ratio);
        //Now also center graph
        centerAt((maxX + minX) / 2, (maxY+minY)/2);
        updateZoomPoint();
        if(triggerRepaint) repaint(getBounds());
    }

    public void fitToGraph(){
        fitToGraph(true);
    }

    /**
     * Returns a copy of the ids of currently marked edges.
     * @return A copy of the currently marked edges
     */
    @NotNull
    public List<String> getMarkedEdges(){
        // A new list is returned, so callers cannot change the marked set through it.
        return new LinkedList<>(markedEdges);
    }

    /**
     * Returns a copy of the ids of currently marked nodes.
     * @return A copy of the currently marked nodes
     */
    @NotNull
    public List<String> getMarkedNodes(){
        return new LinkedList<>(markedNodes);
    }

    private List<ColorCreatorChangeListener> cccListeners = new ArrayList<>();
    public void addColorCreatorChangeListener(ColorCreatorChangeListener cccl){
        cccListeners.add(cccl);
    }

    private void notifyColorCreatorChange(){
        cccListeners.forEach(l -> l.onCreatorChange());
    }

    @NotNull
    public ColorCreator getColorCreator() {
        return colorCreator;
    }

    /**
     * Sets the color creator used to visualize colors and notifies the registered listeners.
     * @param colorCreator The new color creator, if null then we create one ourselves
     */
    public void setColorCreator(@Nullable ColorCreator colorCreator) {
        if(colorCreator != null) this.colorCreator = colorCreator;
        else this.colorCreator = new ColorCreator();
        // Each new creator gets this panel as option listener, so color changes trigger a repaint.
        this.colorCreator.addOptionListener(this);
        notifyColorCreatorChange();
    }

    public void setShowHighlighting(boolean showHighlighting) {
        if(this.showHighlighting != showHighlighting){
            this.showHighlighting = showHighlighting;
            repaint(30);
        }
    }

    public void setHighlightNodeSizeMultiplier(int highlightNodeSizeMultiplier) {
        if(this.highlightNodeSizeMultiplier != highlightNodeSizeMultiplier){
            this.highlightNodeSizeMultiplier = highlightNodeSizeMultiplier;
            repaint(30);
        }
    }

    private List<BooleanListener> autoFitToGraphListeners = new ArrayList<>();
    public void addAutoFitGraphListener(BooleanListener bl){
        autoFitToGraphListeners.add(bl);
    }

    public boolean isAutoFitToGraph() {
        return autoFitToGraph;
    }

    public void setAutoFitToGraph(boolean autoFitToGraph) {
        if(this.autoFitToGraph != autoFitToGraph) {
            this.autoFitToGraph = autoFitToGraph;
            fitToGraph();
            autoFitToGraphListeners.forEach(l -> l.onValueChanged(autoFitToGraph));
        }
    }

    @Override
    public void onColorOptionChange() {
    }

    /**
     * Just repaints after a given color was changed
     */
    @Override
    public void onColorChanged(){
        repaint(30);
    }

    /**
     * Clears all markings and highlights, switches to the window layout's current graph and repaints.
     */
    public void graphChanged(){
        markedNodes.clear();
        highlightedNodes.clear();
        nodesToBeMarked.clear();
        nodesToBeUnmarked.clear();
        associatedNodes.clear();
        markedEdges.clear();
        highlightedEdges.clear();
        edgesToBeMarked.clear();
        edgesToBeUnmarked.clear();
        associatedEdges.clear();
        // Unregistering from the old graph first stops it calling back into this panel after the
        // switch.
        graph.removeGraphListener(this);
        graph = windowLayout.getGraph();
        graph.addGraphListener(this);
        // Multipliers belong to the old graph's edges, whose ids the new graph may reuse.
        curveMultipliers.clear();
        updateCurveMultipliers();
        setColorCreator(new ColorCreator());
        repaint(30);
    }
}
