/*
 * Keeps the fonts of one container's Swing components in step with a shared GUIPreferences, and
 * builds components that already carry the right font. The constructor registers the observer as a
 * preferences listener. On each change it walks the frame's menu bar with the "menu" font, then
 * walks the component tree, then lays the container out again. During the walk, components
 * recorded through associate get their own font id, and labels, buttons, combo boxes and check
 * boxes otherwise get "text". The factory methods set the initial font and record a font id where
 * the type rule alone would not restore it, so they and the walk must agree on which components
 * need recording.
 */
package util.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper that keeps the fonts of a container's components in line with the GUI preferences.
 * It registers itself with the GUIPreferences and refreshes the container, its menu bar
 * and all nested components whenever the preferences change.
 */
public final class PreferenceObserver implements GUIPreferences.Listener {


    /**
     * Icon cache shared by every observer, keyed by resource name; only icons whose resource was
     * found are stored.
     */
    @NotNull
    private static final Map<String, ImageIcon> ICONMAP = new HashMap<>();

    /**
     * Root of the tree refreshed on each preference change; its menu bar is refreshed too if it is
     * a JFrame.
     */
    @NotNull
    private final Container          container;
    /** Components that use a font other than the default "text" font, with their font id. */
    @NotNull
    private final Map<JComponent, String> nonstandard;
    /**
     * Source of every font; fonts are looked up by id, such as "text" or "menu", each time they
     * are applied.
     */
    @NotNull
    final       GUIPreferences preferences;

    /**
     * The map is created and the fields are set before the listener is added, so a change event
     * arriving during registration finds the observer ready.
     */
    public PreferenceObserver(@NotNull final Container container, @NotNull final GUIPreferences preferences) {
        super();
        nonstandard = new HashMap<>();
        this.container = container;
        this.preferences = preferences;
        preferences.addListener(this);
    }

    /**
     * Unregisters the observer so preference changes no longer touch this container.
     */
    void dispose(){
        System.out.println("In PreferenceObserver.dispose()...");
        preferences.removeListener(this);
    }

    /**
     * Also unregisters when the observer is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        preferences.removeListener( this );
    }

    /**
     * Recording a component again replaces its font id; entries are kept for the observer's
     * lifetime, so recorded components stay reachable through it.
     */
    public void associate(@NotNull JComponent component, @NotNull String fontid) {
        nonstandard.put(component, fontid);
    }


    /**
     * Called by GUIPreferences for every preference change; the whole tree is refreshed, not just
     * the fonts that changed.
     */
    @Override
    public void guiPreferencesChanged() {
        updatePreferences();
    }

    /**
     * Menus are refreshed before the content, and only a JFrame's menu bar is reached, since other
     * containers expose none here.
     */
    private void updatePreferences() {
        if( container instanceof JFrame ) {
            JMenuBar menubar = ((JFrame)container).getJMenuBar();
            if( menubar != null ) {
                updatePreferences( menubar, preferences.getFont( "menu" ));
                menubar.invalidate();
            }

        }
        // The content walk ignores menu bars, which is why the frame's menu bar is handled
        // separately above.
        updatePreferences(container);
        System.out.println("Invalidating " + container);
        // Invalidating marks the container for layout, and validating then recomputes sizes for
        // the new fonts; without it, text in a larger font could be clipped until the next layout.
        container.invalidate();
        System.out.println("Validating " + container);
        container.validate();
    }

    /**
     * Sets the "menu" font on the bar and its top-level menus, then descends into every menu to
     * reach nested items.
     */
    private void updatePreferences(@NotNull final JMenuBar mb, Font font) {
        mb.setFont( font );
        int menus = mb.getMenuCount();
        for( int i = 0; i < menus; i++ ) {
            mb.getMenu( i ).setFont( font );
        }
        for( int i = 0; i < menus; i++ ) {
            updatePreferences(mb.getMenu(i), font);
        }
    }

    /**
     * Recurses into submenus and sets the font on plain items, including check box items.
     */
    private void updatePreferences(@NotNull final JMenu menu, Font font) {
        menu.setFont( font );
        int items = menu.getItemCount();
        for (int i = 0; i < items; i++) {
            JMenuItem it = menu.getItem( i );
            // JMenu.getItem yields null for entries that are not menu items, such as separators,
            // so they are skipped.
            if( it != null ) {
                // The identity check stops endless recursion if a menu lists itself as its own
                // item.
                if (it instanceof JMenu && it != menu) {
                    updatePreferences((JMenu) it, font);
                } else {
                    it.setFont( font );
                }
            }
        }
    }

    /**
     * Depth-first walk over every child, applying a font and then descending into the child as a
     * container.
     */
    private void updatePreferences(@NotNull final Container cont) {
        synchronized (cont) {
            int components = cont.getComponentCount();
            for (int i = 0; i < components; i++) {
                Component subcomp = cont.getComponent( i );
                // A recorded font id takes precedence over the type rule, so a JLabel associated
                // with "title" gets preferences.getFont("title") rather than "text".
                String fontid = subcomp instanceof JComponent ? nonstandard.get( (JComponent)subcomp ) : null;
                // Component types not matched here, such as text areas, keep their font unless
                // recorded through associate.
                if( fontid != null ) {
                    System.err.println("Setting " + subcomp + " to " + fontid);
                    subcomp.setFont( preferences.getFont( fontid ) );
                    subcomp.invalidate();
                } else if (subcomp instanceof JLabel || subcomp instanceof JButton ||
                        subcomp instanceof JComboBox || subcomp instanceof JCheckBox) {
                    subcomp.setFont( preferences.getFont( "text" ) );
                    subcomp.invalidate();
                }

                // Each tab's component is walked explicitly, in addition to the general descent
                // below.
                if( subcomp instanceof JTabbedPane ) {
                    JTabbedPane pane = (JTabbedPane)subcomp;
                    int tabs = pane.getTabCount();
                    for( int tab = 0; tab < tabs; tab++ ) {
                        Component comp  = pane.getComponentAt( tab );
                        if( comp instanceof Container ) updatePreferences( (Container)comp );
                    }
                }

                // Every JComponent is a Container, so this descends even into buttons and labels,
                // which usually have no children.
                if (subcomp instanceof Container) updatePreferences((Container) subcomp);
            }
        }
    } // updatePreferences()

    /** Creates a new JButton using the "text" font from the preferences. */
    @NotNull
    public JButton makeButton(final String text) {
        JButton button = new JButton( text );
        button.setFont( preferences.getFont("text") );
        return button;
    }

    /** Creates a new JButton using the given font id (or "text") from the preferences. */
    @NotNull
    public JButton makeButton(String text, @Nullable ActionListener act, @Nullable String tooltip, @Nullable String fontid ) {
        // A null fontid means "text"; for example, fontid "mono" sets preferences.getFont("mono")
        // and records the button so later refreshes keep "mono".
        JButton button = new JButton( text );
        button.setFont( preferences.getFont( fontid == null ? "text" : fontid ) );
        if( tooltip != null ) {
            button.setToolTipText( tooltip );
        }
        // "text" buttons are not recorded because the JButton type rule in the walk already
        // restores "text".
        if( fontid != null && ! fontid.equals( "text" ) ) {
            associate(button, fontid);
        }

        if( act != null ) {
            button.addActionListener( act );
            // Only an Action gets the sync listener. Name changes affect only menu items and
            // labels, so for a button only the enabled state follows the Action.
            if( act instanceof Action  ) {
                ((Action)act).addPropertyChangeListener(new ActionChangedListener(button));
            }

        }
        return button;
    } // makeButton()


    @NotNull
    public <T> JComboBox<T> makeChoice() {
        // Combo boxes match the type rule, so the "text" font is restored on refresh without
        // recording.
        JComboBox<T> choice = new JComboBox<>();
        choice.setEditable( false );
        choice.setFont( preferences.getFont( "text" ) );
        return choice;
    } // makeChoice()


    @NotNull
    public JLabel makeLabel( String label ) {
        // Not recorded; the JLabel type rule restores "text" on refresh.
        JLabel labelComponent = new JLabel( label );
        labelComponent.setFont( preferences.getFont( "text" ) );
        return labelComponent;
    }

    @NotNull
    public JLabel makeLabel(final String label, @NotNull final String font) {
        // Recorded unless the id is "text", which the JLabel type rule already covers.
        JLabel labelComponent = new JLabel( label );
        labelComponent.setFont( preferences.getFont( font ) );
        if( ! font.equals( "text" ) ) {
            associate(labelComponent, font);
        }
        return labelComponent;
    }

    @NotNull
    public JTextArea makeTextArea(String content, @NotNull final String font, boolean editable) {
        // Always recorded, even for "text", because text areas are outside the type rule and would
        // otherwise keep their old font.
        JTextArea textarea = new JTextArea( content );
        textarea.setFont( preferences.getFont( font ) );
        textarea.setEditable( editable );
        associate(textarea, font);
        return textarea;
    }

    @NotNull
    public JTextPane makeTextPane(String content, @NotNull final String font, boolean editable, boolean useHTML) {
        // The content type is set before setText so HTML content is parsed as HTML, and the pane
        // is always recorded for the same reason as text areas.
        JTextPane textpane = new JTextPane();
        if( useHTML ) textpane.setContentType( "text/html" );
        textpane.setFont( preferences.getFont( font ));
        textpane.setEditable( editable );
        textpane.setText( content );
        associate(textpane, font);
        return textpane;
    }

    @NotNull
    public JScrollPane makeScrollable( @Nullable JComponent comp, boolean border ) {
        // Scroll bars appear only when the view exceeds the viewport; a null component gives an
        // empty scroller whose view can be added later.
        JScrollPane scroller = new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED  );
        if( comp != null ) {
            scroller.getViewport().add( comp );
        }
        // Blit mode copies already painted pixels on scroll and repaints only the newly exposed
        // area.
        scroller.getViewport().setScrollMode( JViewport.BLIT_SCROLL_MODE );
        // Without a border, both borders become zero-sized and the scroll bars are marked
        // free-standing through a client property that some look and feels read.
        if (! border) {
            scroller.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
            scroller.setViewportBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
            scroller.getHorizontalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
            scroller.getVerticalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
        }
        return scroller;
    } // makeScrollable()

    @NotNull
    public JMenuBar makeMenuBar() {
        // Gets the "menu" font now; later refreshes reach it only if it becomes the container's
        // JFrame menu bar.
        JMenuBar menubar = new JMenuBar();
        menubar.setFont( preferences.getFont( "menu" ) );
        return menubar;
    }

    @NotNull
    public JMenu addMenu( @NotNull JMenuBar menubar, String title ) {
        // Menus are not recorded through associate; the menu bar walk refreshes them by position.
        JMenu menu = new JMenu( title );
        menu.setFont( preferences.getFont( "menu" ) );
        menubar.add( menu );
        return menu;
    }

    @NotNull
    public JMenu addMenu( @NotNull JMenuBar menubar, String title, char mnemonic ) {
        JMenu menu = new JMenu( title );
        menu.setFont( preferences.getFont("menu") );
        menu.setMnemonic( mnemonic );
        menubar.add( menu );
        return menu;
    }

    @NotNull
    public JMenu addMenu( @NotNull JMenu oldmenu, String title ) {
        JMenu menu = new JMenu( title );
        menu.setFont( preferences.getFont("menu") );
        oldmenu.add( menu );
        return menu;
    }

    @NotNull
    public JMenu addMenu( @NotNull JMenu oldmenu, String title, String icon ) {
        JMenu menu = new JMenu( title );
        menu.setFont( preferences.getFont("menu") );
        oldmenu.add( menu );
        // A missing icon resource yields a zero-sized icon instead of null, so the menu still
        // shows its title.
        menu.setIcon( getImageIcon( icon ) );
        return menu;
    }

    public void addLine( @NotNull JMenu menu ) {
        menu.addSeparator();
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, String title ) {
        // Created with the "menu" font, and refreshed later by the menu walk.
        JMenuItem item = new JMenuItem( title );
        menu.add( item );
        item.setFont( preferences.getFont("menu") );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, String title, String icon ) {
        JMenuItem item = new JMenuItem( title );
        menu.add( item );
        item.setFont( preferences.getFont("menu") );
        item.setIcon( getImageIcon( icon ) );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, String title, int hotkey, final char mnemonic, String icon ) {
        JMenuItem item = new JMenuItem( title );
        menu.add( item );
        item.setFont( preferences.getFont("menu") );
        // A negative hotkey skips the accelerator; otherwise it is paired with the platform's menu
        // shortcut modifier.
        if( hotkey >= 0 ) {
            item.setAccelerator(KeyStroke.getKeyStroke( hotkey, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) );
        }
        item.setIcon( getImageIcon( icon ) );
        item.setMnemonic( mnemonic );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, Action act ) {
        // JMenu.add(Action) builds the item from the Action and keeps its text and enabled state
        // in sync, so no extra listener is attached.
        JMenuItem item = menu.add( act );
        item.setFont( preferences.getFont("menu") );
        return item;
    }

    @NotNull
    public JCheckBoxMenuItem addCheckBoxItem( @NotNull JMenu menu, String title, boolean setting ) {
        // The check box starts in the given selected state, before any user action.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem( title );
        menu.add( item );
        item.setSelected( setting );
        item.setFont( preferences.getFont("menu") );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, Action act, String icon ) {
        JMenuItem item = menu.add( act );
        item.setFont( preferences.getFont("menu") );
        item.setIcon( getImageIcon( icon ) );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, Action act, int hotkey, String icon ) {
        JMenuItem item = menu.add( act );
        // Unlike the title-based overload, this one applies the accelerator with no check for a
        // negative hotkey.
        item.setAccelerator(KeyStroke.getKeyStroke( hotkey, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) );
        item.setFont( preferences.getFont("menu") );
        item.setIcon( getImageIcon( icon ) );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, Action act, int hotkey ) {
        JMenuItem item = menu.add( act );
        item.setAccelerator(KeyStroke.getKeyStroke( hotkey, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) );
        item.setFont( preferences.getFont("menu") );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, String title, @NotNull Action act, String icon ) {
        // The item keeps its own title and is wired to the Action by hand, so an
        // ActionChangedListener is added to mirror the Action's name and enabled state.
        JMenuItem item = new JMenuItem( title );
        menu.add( item );
        item.setFont( preferences.getFont("menu") );
        item.addActionListener( act );
        act.addPropertyChangeListener(new ActionChangedListener(item));

        item.setIcon( getImageIcon( icon ) );
        return item;
    }

    @NotNull
    public JMenuItem addItem( @NotNull JMenu menu, final String title, @NotNull Action act, int hotkey ) {
        JMenuItem item = new JMenuItem( title );
        menu.add( item );
        item.setFont( preferences.getFont("menu") );
        item.setAccelerator( KeyStroke.getKeyStroke( hotkey, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) );
        item.addActionListener( act );
        act.addPropertyChangeListener(new ActionChangedListener(item));

        return item;
    }

    /** Loads an icon resource, caching it; returns an empty icon if the resource is missing. */
    @NotNull
    public static Icon getImageIcon(String resname) {
        // A cache hit returns the same ImageIcon instance to every caller.
        ImageIcon old = ICONMAP.get( resname );
         if( old != null ) {
			 return old;
        }

        // Class.getResource resolves a name without a leading slash relative to this class's
        // package, and one with a slash from the classpath root.
        Class<PreferenceObserver> cl = PreferenceObserver.class;
        URL url = cl.getResource( resname );
        // The empty icon is not cached, so each later request for a missing resource searches
        // again and prints again.
        if( url == null ) {
            System.out.println("URL is null for " + resname );
            return new Icon() {
                @Override
                public void paintIcon(Component comp, Graphics g, int x, int y) {
                }

                @Override
                public int getIconHeight() { return 0; }
                @Override
                public int getIconWidth() { return 0; }
            };
        }
        // Only found resources reach the cache, keyed by the exact name requested.
        ImageIcon newicon = new ImageIcon( url );
        ICONMAP.put( resname, newicon );
        return newicon;
     }

     /** Keeps a component's text and enabled state in sync with its Action. */
     private static final class ActionChangedListener implements PropertyChangeListener {

        final JComponent component;

        ActionChangedListener(JComponent component) {
            super();
            this.component = component;
        }

        /**
         * "Name" is the key Action uses for its text. Its value replaces the text of a menu item
         * or label, while other component types ignore it.
         */
        @Override
        public void propertyChange(@NotNull PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            if (evt.getPropertyName().equals("Name")) {
                String text = (String) evt.getNewValue();
                if( component instanceof JMenuItem ) {
                    ((JMenuItem)component).setText( text );
                } else if( component instanceof JLabel ) {
                    ((JLabel)component).setText( text );
                }
            } else if (propertyName.equals("enabled")) {
                // The enabled flag applies to any component type.
                Boolean enabledState = (Boolean)evt.getNewValue();
                component.setEnabled(enabledState);
            }
        }
    } // ActionChangedListener()

    /**
     * Mirrors a slider's value as text in a label; register it on the slider as a ChangeListener.
     */
    public static final class SliderLabelListener implements ChangeListener {

        private final JSlider slider;
        private final JLabel  label;

        public SliderLabelListener( JSlider slider, JLabel label ) {
            super();
            this.slider = slider;
            this.label  = label;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // Runs on each slider change, so a value of 42 shows "42". The label is not set until
            // the first change.
            label.setText( Integer.toString( slider.getValue() ) );
        }
    } // SliderLabelListener()

}
