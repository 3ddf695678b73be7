/*
 * Wraps an AWT PrintJob from the default toolkit and prints a Swing component across as many pages
 * as its size needs. Each page gets a rule above and below its print area, the current time and a
 * page number. getPrinter requests the job and returns null when the toolkit hands back none.
 * Margins stay zero unless setMargins is called before the dimension or print methods.
 * printComponentAsynchronously runs printComponent on a new thread, which tiles the component by
 * translating and clipping each page's Graphics, updates the optional monitor, and ends the job
 * whether it finishes, is cancelled or fails; pagenumber is advanced by getPage and read by
 * decoratePage.
 */
package util.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Date;
import java.util.Properties;

import javax.swing.ProgressMonitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Printer {

    /**
     * Fallback job properties used whenever a caller passes null: A4 paper, written to a
     * PostScript file instead of a printer.
     */
    private static @NotNull final Properties STATIC_PROPS;

    static {
        STATIC_PROPS = new Properties();

        {
            //noinspection SpellCheckingInspection
            STATIC_PROPS.setProperty("awt.print.paperSize", "a4");
            STATIC_PROPS.setProperty("awt.print.destination", "file");
            STATIC_PROPS.setProperty("awt.print.fileName", "unnamed10.ps");
        }
    }

    /**
     * Margins are given in points, 72 per inch, and are scaled by res divided by this value
     * wherever they are applied.
     */
    private static final int DOTS_PER_INCH = 72;

    private @Nullable final Properties props;

    private final PrintJob job;

    private int leftmargin, rightmargin, topmargin, bottommargin;

    private @NotNull final ApplicationFrame parent;
    private int pagenumber;

    private @NotNull final Font decorationFont;

    private Printer(@NotNull ApplicationFrame parent, @NotNull String title, @Nullable Properties props, @NotNull Font decorationFont) {
        pagenumber = 0;

        this.parent = parent;

        // A null argument falls back to STATIC_PROPS, so the job is always requested with a
        // property set.
        if (props == null) {
            props = STATIC_PROPS;
        }
        this.props = props;

        this.decorationFont = decorationFont;

        // getPrintJob shows the platform print dialog and returns null if the user cancels it,
        // which getPrinter checks.
        this.job = Toolkit.getDefaultToolkit().getPrintJob(parent, title, props);

        System.out.println("Printer Properties: ");
        System.out.println(props);
    }

    /**
     * create a printer by requesting a {@link PrintJob} from the default toolkit.
     *
     * @param props      printjob properties
     * @param decorationFont font used for the page decorations
     * @return the {@link Printer} or null if the user cancelled the printing
     * @throws SecurityException if printing is not allowed
     */
    public static @Nullable Printer getPrinter(@NotNull ApplicationFrame parent, @NotNull String title, @Nullable Properties props, @NotNull Font decorationFont)
            throws SecurityException {
        var printer = new Printer(parent, title, props, decorationFont);

        if (printer.job == null) {
            return null;
        } else {
            return printer;
        }
    }

    public void setMargins(int leftmargin, int rightmargin, int topmargin, int bottommargin) {
        this.leftmargin = leftmargin;
        this.rightmargin = rightmargin;
        this.topmargin = topmargin;
        this.bottommargin = bottommargin;
    }

    /**
     * Each margin is multiplied before dividing and truncated on its own; for example, width 595
     * at res 144 with left and right margins of 36 loses 72 twice, giving 451.
     */
    public @NotNull Dimension getPrintAreaDimension(int res) {
        System.err.println("Dimension:  " + this.job.getPageDimension());
        System.err.println("Resolution: " + this.job.getPageResolution() + " (pretending: " + res + ")");

        var dim = new Dimension(this.job.getPageDimension());

        // subtract the margins, converted from 72 dpi to the given resolution
        dim.width -= this.leftmargin * res / Printer.DOTS_PER_INCH;
        dim.width -= this.rightmargin * res / Printer.DOTS_PER_INCH;
        dim.height -= this.topmargin * res / Printer.DOTS_PER_INCH;
        dim.height -= this.bottommargin * res / Printer.DOTS_PER_INCH;

        System.err.println("Result:     " + dim);

        return dim;
    }

    /**
     * Expects pg already translated to the top-left corner of the print area, so the time at
     * negative y falls into the top margin and the page number below printsize.height falls into
     * the bottom margin.
     */
    public void decoratePage(@NotNull Graphics pg, int res) {

        System.out.println("decoratePage");

        var printsize = this.getPrintAreaDimension(res);

        // draw borders

        final Font font = this.decorationFont;
        final var fontfm = this.parent.getFontMetrics(font);

        pg.setColor(Color.BLACK);

        pg.drawLine(0, 0, printsize.width, 0);
        pg.drawLine(0, printsize.height, printsize.width, printsize.height);

        // draw time
        pg.setFont(font);
        // The baseline sits the font's descent plus 4 pixels above y 0, so descenders clear the
        // top rule.
        pg.drawString(new Date().toString(), 0, -fontfm.getDescent() - 4);
        // todo: use dedicated font line gab

        // draw pagenumber
        {
            final var str = Integer.toString(this.pagenumber);
            final int strlen = fontfm.stringWidth(str);
            // Centred horizontally, with its baseline one ascent plus 4 pixels below the bottom
            // rule.
            pg.drawString(str, (printsize.width - strlen) / 2, printsize.height + fontfm.getAscent() + 4);
        }
    }


    /**We have to print the component asynchronously to give the user the possibility to interrupt it with the given progressmonitor.
     */
    public void printComponentAsynchronously(@NotNull Component comp, @NotNull Dimension compsize, int res, @Nullable ProgressMonitor monitor) {
        new Thread(new PrintTask(comp, compsize, res, monitor), "PrintThread").start();
    }

    /**
     * prints the component (eventually by multiple pages)
     */
    private void printComponent(@NotNull Component comp, @NotNull Dimension compsize, int res, @Nullable ProgressMonitor monitor) {

        final var printsize = this.getPrintAreaDimension(res);

        // Page counts stay fractional and the loops run while the index is below them, so a
        // partial row or column still gets a page: a width of 1100 over 523 gives 2.1, so x runs
        // 0, 1, 2.
        final double xpages = compsize.width / (double) printsize.width;
        final double ypages = compsize.height / (double) printsize.height;

        for (int y = 0; y < ypages; y++) {
            for (int x = 0; x < xpages; x++) {
                final var pg = this.getPage();
                if (pg != null) {
                    // The origin moves into the margins before decoratePage so the decorations
                    // stay fixed on the page; the tile offset is applied only afterwards.
                    pg.translate(this.leftmargin * res / DOTS_PER_INCH,
                            this.topmargin * res / DOTS_PER_INCH);

                    this.decoratePage(pg, res);
                    pg.translate(-printsize.width * x, -printsize.height * y);

                    // The clip is set in component coordinates, so only this tile of the component
                    // is painted.
                    pg.setClip(printsize.width * x, printsize.height * y,
                            printsize.width, printsize.height);
                    comp.print(pg);
                    // Disposing a PrintJob page Graphics sends that page to the job.
                    pg.dispose();
                } else {
                    // Without a page the job is ended at once and no further tiles are attempted.
                    this.job.end();
                    AppDialog.message(this.parent, "Print error",
                            "Couldn't get a page (PrintJob.getGraphics() returned null).\n",
                            0, "Resume");
                    return;
                }
                if (monitor != null) {
                    // Progress counts finished pages row by row, starting at 1: with 3 columns, y
                    // 1 and x 0 gives 1 * 3 + 1 = 4.
                    monitor.setProgress((int) (y * Math.ceil(xpages) + (x + 1)));
                    if (monitor.isCanceled()) {
                        AppDialog.message(this.parent, "Message", "Stopped printing after " + (int) (y * Math.ceil(xpages) + (x + 1)) + " pages.", 0, "Resume");
                        this.job.end();
                        return;
                    }
                }
            }
        }

        this.job.end();
    }

    /**
     * Uses the same tiling as printComponent, with both counts rounded up: 2.1 by 1.5 pages gives
     * 3 * 2 = 6.
     */
    public int getPagesForComponent(Component comp, @NotNull Dimension compsize, int res) {
        final var printsize = this.getPrintAreaDimension(res);

        final double xpages = compsize.width / (double) printsize.width;
        final double ypages = compsize.height / (double) printsize.height;

        return (int) (Math.ceil(xpages) * Math.ceil(ypages));
    }

    /**
     * end the current printjob.
     */
    public void end() {
        this.job.end();
    }

    /**
     * The counter is incremented before the page is fetched, so the first page is numbered 1; it
     * also advances when the page comes back null.
     */
    public Graphics getPage() {
        this.pagenumber++;
        final Graphics g = this.job.getGraphics();

        System.out.println(g);

        return g;
    }

    /**
     * @return the page resolution of the print job
     */
    public int getResolution() {
        return this.job.getPageResolution();
    }

    /**
     * Holds the arguments for the print thread; run calls printComponent on the enclosing Printer.
     */
    private final class PrintTask implements Runnable {
        final @NotNull Component comp;
        final @NotNull Dimension compsize;
        final int res;
        final @Nullable ProgressMonitor monitor;

        PrintTask(@NotNull Component comp, @NotNull Dimension compsize, int res, @Nullable ProgressMonitor monitor) {
            this.comp = comp;
            this.compsize = compsize;
            this.res = res;
            this.monitor = monitor;
        }

        @Override
        public void run() {
            printComponent(this.comp, this.compsize, this.res, this.monitor);
        }
    }
}
