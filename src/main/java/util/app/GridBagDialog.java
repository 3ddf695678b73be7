/*
 * Builds a dialog whose content pane is laid out by a GridBagLayoutMaxSize capped at the full
 * screen size, with children placed by grid cell through the add overloads. The two short
 * overloads supply no fill, a top-left anchor and zero weights, then delegate to the full version,
 * which builds a new GridBagConstraints on each call. sleepcursor and restorecursor share a
 * nesting counter and a saved cursor, so their calls must come in pairs.
 */
package util.app;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.ProgramError;

/**
 * A class that extends JDialog to achieve close approximation of the effect of GridBagFrame.
 */
@SuppressWarnings("nls")
public class GridBagDialog extends ApplicationDialog implements GridBagEnhanced {
      private static final long serialVersionUID = 1L;

      protected final @NotNull PreferenceObserver obs;

      @Nullable
      private Cursor savedCursor = null;
      private int sleepcount = 0;

      /**
       * Constructor
       * 
       * @param parent
       * @param title
       * @param modal
       */
      public GridBagDialog(final @NotNull ApplicationFrame parent, final String title, final boolean modal) {
        super(parent, title, modal);
        final GridBagLayout gridbag = new GridBagLayoutMaxSize(getToolkit().getScreenSize());
        obs = new PreferenceObserver(this, app.getPreferences());
        setBackground(Color.LIGHT_GRAY);
        getContentPane().setLayout(gridbag);
        // The title-bar close button does nothing here, so any close behaviour has to come from a
        // listener added elsewhere.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      }

      @Override
      public void dispose() {
        System.out.println("In GridBagDialog.dispose()...");
        obs.dispose();
        super.dispose();
      }

      @Override
      public void add(final @NotNull JComponent component, final int gridx, final int gridy, final int gridw,
        final int gridh, final int fill, final int anchor, final double weightx, final double weighty,
        final int top, final int left, final int bottom, final int right) {
        final GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = gridx;
        constr.gridy = gridy;
        constr.gridwidth = gridw;
        constr.gridheight = gridh;
        constr.fill = fill;
        constr.anchor = anchor;
        constr.weightx = weightx;
        constr.weighty = weighty;
        // When all four margins are zero, the new GridBagConstraints keeps its default zero
        // insets.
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
        // Only the first call, which takes the count from 0 to 1, saves the current cursor and
        // shows the wait cursor.
        if (++sleepcount == 1) {
          savedCursor = getCursor();
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
      }

      public void restorecursor() {
        // The saved cursor comes back only when the count returns to zero, so two sleepcursor
        // calls need two restorecursor calls; one call too many throws ProgramError.
        sleepcount--;
        if (sleepcount == 0) {
          setCursor(savedCursor);
          savedCursor = null;
        }
        else if (sleepcount < 0) {
          throw new ProgramError("Sleep cursor not activated");
        }
      }

    } // end class GridBagDialog
