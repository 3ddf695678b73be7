/*
 * Builds a top-level window whose content pane is laid out by a GridBagLayoutMaxSize capped at the
 * usable screen area, with children placed by grid cell through the add overloads. When the frame
 * is given a window menu, it registers an observer with the application, and the menu is rebuilt
 * with one item per application window each time the application notifies its window observers;
 * dispose removes that observer again. A shared nesting counter and saved cursor tie sleepcursor
 * to restorecursor.
 */
package util.app;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.ProgramError;
import util.gui.Act;

/**
 * A frame whose content pane uses a GridBagLayout, with an optional window menu.
 */
@SuppressWarnings("nls")
public class GridBagFrame extends ApplicationFrame implements GridBagEnhanced {
      private static final long serialVersionUID = 1L;

      /**
       * Nine accelerators, the platform menu shortcut modifier plus the digits 1 to 9, are given
       * in order to the first nine window menu items.
       */
      @NotNull
      private static final KeyStroke[] SHORTCUTS = { KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit()
          .getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_7, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_8, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
        KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) };

      protected final @NotNull PreferenceObserver obs;

      @Nullable
      private final JMenu windowmenu;
      @Nullable
      private final Observer menumaker;

      @Nullable
      private Cursor savedCursor = null;
      /**
       * This holds the depth of nested sleepcursor calls; the wait cursor is shown while it is
       * above zero.
       */
      private int sleepcount = 0;

      /**
       * Constructor
       * 
       * @param app
       * @param title
       * @param windowmenu
       */
      public GridBagFrame(final @NotNull Application app, final @NotNull String title, final @Nullable JMenu windowmenu) {
        super(app, title);
        final Rectangle bounds = getGraphicsConfiguration().getBounds();
        final Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        // The usable area is the screen bounds minus taskbars and other insets; for example, a
        // 1920x1080 screen with a 40-pixel bottom inset gives 1920x1040.
        final Dimension maxWindowSize =
          new Dimension(bounds.width - screenInsets.left - screenInsets.right, bounds.height - screenInsets.top
              - screenInsets.bottom);
        // Both fields must be set before buildWindowMenu runs below, because it reads the menu and
        // adds items through obs.
        this.windowmenu = windowmenu;
        this.obs = new PreferenceObserver(this, app.getPreferences());
        setBackground(Color.LIGHT_GRAY);
        getContentPane().setLayout(new GridBagLayoutMaxSize(maxWindowSize));
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        if (windowmenu != null) {
          windowmenu.setFont(app.getPreferences().getFont("menu"));
          // Later rebuilds clear the menu first, while the initial build below appends to whatever
          // the menu already holds.
          menumaker = (o, arg) -> buildWindowMenu(true);
          app.addWindowObserver(menumaker);
          buildWindowMenu(false);
        }
        else {
          menumaker = null;
        }

        // Places the window at the top-left corner of the usable area, clear of any top or left
        // inset.
        setLocation(screenInsets.left, screenInsets.top);
      }

      @Override
      public void dispose() {
        if (menumaker != null) {
          // Unregistering stops the application from rebuilding this frame's menu once the frame
          // is gone.
          app.deleteWindowObserver(menumaker);
        }
        obs.dispose();
        super.dispose();
      }

      protected void buildWindowMenu(boolean clearMenu) {
        if (windowmenu == null) {
          return;
        }
        final List<ApplicationWindow> windows = app.getWindows();
        // The window list's monitor is held during iteration, so code that also synchronizes on
        // that list cannot change it in the middle of a build.
        synchronized (windows) {
          if (clearMenu) {
            windowmenu.removeAll();
          }

          final int numwindows = windows.size();
          for (int i = 0; i < numwindows; ++i) {
            final ApplicationWindow child = windows.get(i);
            final JMenuItem item = obs.addItem(windowmenu, child.getTitle());
            // Item i gets SHORTCUTS[i], so the third window opens with the menu key and 3; the
            // tenth and later windows get no shortcut.
            if (i < SHORTCUTS.length) {
              item.setAccelerator(SHORTCUTS[i]);
            }
            item.addActionListener((e) -> child.show());
          }
        }
      }

      @Override
      public void add(final @NotNull JComponent component, final int gridx, final int gridy, final int gridw,
        final int gridh, final int fill, final int anchor, final double weightx, final double weighty, final int top,
        final int left, final int bottom, final int right) {
        final GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = gridx;
        constr.gridy = gridy;
        constr.gridwidth = gridw;
        constr.gridheight = gridh;
        constr.fill = fill;
        constr.anchor = anchor;
        constr.weightx = weightx;
        constr.weighty = weighty;
        if (top + bottom + left + right > 0) {
          constr.insets = new Insets(top, left, bottom, right);
        }
        ((GridBagLayout)getContentPane().getLayout()).setConstraints(component, constr);
        getContentPane().add(component);
      }

      public void add(final @NotNull JComponent component, final int gridx, final int gridy, final int gridw,
        final int gridh, final int top, final int left, final int bottom, final int right) {
        add(component, gridx, gridy, gridw, gridh, NONE, NW, 0.0, 0.0, top, left, bottom, right);
      }

      public void add(final @NotNull JComponent component, final int gridx, final int gridy, final int gridw,
        final int gridh) {
        add(component, gridx, gridy, gridw, gridh, NONE, NW, 0.0, 0.0, 0, 0, 0, 0);
      }

      public void sleepcursor() {
        // Only the outermost call saves the current cursor and switches to the wait cursor.
        if (++sleepcount == 1) {
          savedCursor = getCursor();
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
      }

      public void restorecursor() {
        // The saved cursor returns when the count drops back to zero, and restoring more times
        // than sleeping throws ProgramError.
        sleepcount--;
        if (sleepcount == 0) {
          setCursor(savedCursor);
          savedCursor = null;
        }
        else if (sleepcount < 0) {
          throw new ProgramError("Sleep cursor not activated");
        }
      }

      /**
       * Each dimension is capped separately at the full screen size, ignoring insets; for example,
       * 2500x800 on a 1920x1080 screen becomes 1920x800.
       */
      public void resizemax(final int xsize, final int ysize) {
        final Dimension screensize = getToolkit().getScreenSize();
        setSize((xsize < screensize.width ? xsize : screensize.width),
          (ysize < screensize.height ? ysize : screensize.height));
      }

      /**
       * The constructor sets DO_NOTHING_ON_CLOSE, so the title-bar close button acts only through
       * this listener, which sends the close through closeIfConfirmed.
       */
      public void addDefaultWindowListener() {
        addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosing(final WindowEvent e) {
            closeIfConfirmed();
          }
        });
      }

      public @NotNull final Action actCloseIfConfirmed = new Act("Close this window", KeyEvent.VK_C) {
        @Override
        public void perform() {
          closeIfConfirmed();
        }
      };

      public @NotNull final Action actExitIfConfirmed = new Act("Exit", KeyEvent.VK_X) {
        @Override
        public void perform() {
          getApplication().quitIfConfirmed(GridBagFrame.this);
        }
      };

      public @NotNull PreferenceObserver getObserver() {
        return obs;
      }

      public @Nullable JMenu getWindowMenu() {
        return windowmenu;
      }

    } // end class GridBagFrame
