/*
 * Collects option definitions in the order they are added. parse then walks the argument array
 * once. Each argument is matched against option names; if none matches and it does not start with
 * "-", it goes to the first anonymous option still unfilled. parse marks each option filled before
 * calling its parseOption, which reads any value arguments and returns the index the loop resumes
 * from. Afterwards the typed getters find an option by either name and return its value. That
 * value is still the one given at registration if the option never appeared. Options with a
 * staticname also copy their value into a system property, which getValue and getVerbosity can
 * read back as an integer.
 */
package util;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simpleminded commandline parser.
 * <p>
 * Option with a null first name means: anonymous (argument only) option
 */
public final class CommandLineParser {
    /**
     * A null name1 makes the option anonymous, so it is matched by position rather than by name;
     * filled records that parse has already assigned it.
     */
    private static abstract class Option {
        final @Nullable String name1;
        final @Nullable String name2;
        boolean                filled;

        protected Option(@Nullable String n1, @Nullable String n2) {
            name1  = n1;
            name2  = n2;
            filled = false;
        }

        abstract boolean requiresArgument();

        /**
         * Called with i at the matching argument; noname means that argument is itself the value
         * rather than the option name, and the returned index is where parse's loop resumes before
         * its own increment.
         */
        public abstract int parseOption(boolean noname, int i, String[] args);
    }

    /**
     * static helper class
     */
    private static final class StringOption extends Option {
        @Nullable String	value;
        final @Nullable String	defvalue;
        /**
         * When optionalarg is true a missing value is allowed and defvalue is stored instead;
         * staticname, if set, names a system property that receives the stored value.
         */
        final boolean		optionalarg;
        final @Nullable String	staticname;

        StringOption(@Nullable String n1, @Nullable String n2, @Nullable String v,
                     boolean oa, @Nullable String d, @Nullable String sname) {
            super(n1,n2);

            value	     = v;
            optionalarg  = oa;
            defvalue	 = d;
            staticname	 = sname;
        }

        boolean requiresArgument()
                             { return !optionalarg; }

        /**
         * Example: with args {"-o","out.txt"} and i at 0, i moves to 1, value becomes "out.txt"
         * and 1 is returned, so the loop continues at 2; no further argument, or one starting with
         * "-", yields defvalue.
         */
        public int parseOption(boolean noname, int i, @NotNull String[] args) {
            if(!noname)
                i++;

            if(i == args.length || args[i].startsWith("-"))
                value = defvalue;
            else
                value = args[i];

            if(staticname != null) {
                System.setProperty(staticname, value);
            }
            return i;
        }
    }

    /**
     * static helper class
     */
    private static final class RestStringOption extends Option {
        /**
         * Starts empty and accumulates every argument this option takes during parse.
         */
        final @NotNull List<String> value = new ArrayList<>();

        RestStringOption(String n1, @Nullable String n2)
                             { super(n1,n2); }

        boolean requiresArgument()
                             { return false; }

        public int parseOption(boolean noname, int i, @NotNull String[] args) {
            if(!noname)
                i++;

            // Takes consecutive arguments up to the first one starting with "-" or the end; i--
            // then points at the last one taken so parse's increment lands on the stopping
            // argument. Example: {"-r","a","b","-x"} from 0 adds a and b, stops at 3 and returns
            // 2.
            for(;i < args.length && !args[i].startsWith("-");i++)
                value.add(args[i]);
            i--;
            return i;
        }
    }

    /**
     * static helper class
     */
    private static final class IntegerOption extends Option {
        int			 value;
        final int		 defvalue;
        final boolean		 optionalarg;
        final @Nullable String	 staticname;

        IntegerOption(@Nullable String n1, @Nullable String n2, int v,
                      boolean oa, int d, @Nullable String sname) {
            super(n1,n2);

            value	     = v;
            optionalarg  = oa;
            defvalue	 = d;
            staticname	 = sname;
        }

        boolean requiresArgument()
                             { return !optionalarg; }

        /**
         * Same steps as the string option, but Integer.parseInt throws NumberFormatException for
         * non-numeric text, and the property receives the decimal text of value.
         */
        public int parseOption(boolean noname, int i, @NotNull String[] args) {
            if(!noname)
                i++;

            if(i == args.length || args[i].startsWith("-"))
                value = defvalue;
            else
                value = Integer.parseInt(args[i]);

            if(staticname != null) {
                System.setProperty(staticname, Integer.toString(value));
            }
            return i;
        }
    }

    /**
     * static helper class
     */
    private static final class BooleanOption extends Option {
        boolean		 value;
        final @Nullable String	 staticname;
        BooleanOption(String n1, @Nullable String n2, boolean v, @Nullable String sname) {
            super(n1,n2);
            value	 = v;
            staticname	 = sname;
        }

        boolean requiresArgument()
                             { return false; }

        /**
         * A flag takes no value: its presence alone sets value to true, and i is returned
         * unchanged so only the flag argument itself is consumed.
         */
        public int parseOption(boolean noname, int i, String[] args) {
            value = true;

            if(staticname != null) {
                System.setProperty(staticname, "true");
            }
            return i;
        }
    }


    /**
     * Both name lookup and anonymous assignment scan this list in insertion order, so the first
     * option with a matching name wins and anonymous options fill in the order they were added.
     */
    private final @NotNull List<Option> options = new ArrayList<>();

    /**
     * Registers an integer option whose value must be given; value is what getint returns if the
     * option never appears.
     */
    public void addint(@Nullable String name1, @Nullable String name2, int value) {
        options.add(new IntegerOption(name1, name2, value, false, 0, null));
    }

    public void addint(String name1, @Nullable String name2, int value, boolean optionalarg, int defvalue, String staticname) {
        options.add(new IntegerOption(name1, name2, value, optionalarg, defvalue, staticname));
    }

    public void addstr(@Nullable String name1, @Nullable String name2, @Nullable String value) {
        options.add(new StringOption(name1, name2, value, false, null, null));
    }

    public void addstr(String name1, String name2, String value, boolean optionalarg, String defvalue, String staticname) {
        options.add(new StringOption(name1, name2, value, optionalarg, defvalue, staticname));
    }

    public void addbool(String name1, @Nullable String name2) {
        options.add(new BooleanOption(name1, name2, false, null));
    }

    public void addbool(String name1, @Nullable String name2, String staticname) {
        options.add(new BooleanOption(name1, name2, false, staticname));
    }

    public void addreststr(String name1, @Nullable String name2) {
        options.add(new RestStringOption(name1, name2));
    }

    /**
     * Only the first option with a matching name is examined: if it is of another kind this throws
     * rather than searching further, and no match at all throws too.
     */
    public int getint(@NotNull String name) {
        for(Option opt : options) {
            if(name.equals(opt.name1) || name.equals(opt.name2)) {
                if(opt instanceof IntegerOption)
                    return ((IntegerOption) opt).value;
                throw new IllegalArgumentException("Not an integer option: " + name);
            }

        }
        throw new IllegalArgumentException("Not an option: " + name);
    }

    public boolean getbool(@NotNull String name) {
        for(Option opt : options) {
            if(name.equals(opt.name1) || name.equals(opt.name2)) {
                if(opt instanceof BooleanOption)
                    return ((BooleanOption) opt).value;
                throw new IllegalArgumentException("Not a boolean option: " + name);
            }

        }
        throw new IllegalArgumentException("Not an option: " + name);
    }

    /**
     * Returns null when the option was registered with a null value and never set by parse.
     */
    public @Nullable String getstr(@NotNull String name) {
        for(Option opt : options) {
            if(name.equals(opt.name1) || name.equals(opt.name2)) {
                if(opt instanceof StringOption)
                    return ((StringOption) opt).value;
                throw new IllegalArgumentException("Not a string option: " + name);
            }
        }
        throw new IllegalArgumentException("Not an option: " + name);
    }

    /**
     * Returns the option's own list, so changes made by the caller are seen by later calls.
     */
    public @NotNull List<String> getreststr(@NotNull String name) {
        for(Option opt : options) {
            if(name.equals(opt.name1) || name.equals(opt.name2)) {
                if(opt instanceof RestStringOption)
                    return ((RestStringOption) opt).value;
                throw new IllegalArgumentException("Not a rest string option: " + name);
            }
        }
        throw new IllegalArgumentException("Not an option: " + name);
    }

    private @Nullable Option findOption(@NotNull String name) {
        for(Option opt : options)
            if(name.equals(opt.name1) || name.equals(opt.name2))
                return opt;
        return null;
    }

    /**
     * Prints name1 with name2 in brackets, or name2 alone for an anonymous option; an option with
     * neither name prints a line holding only a tab.
     */
    private void builtinHelp() {
        System.out.println("Quick list of options:");
        for(Option opt : options) {
            System.out.print("\t");
            if(opt.name1 != null) {
                System.out.print(opt.name1);
                if(opt.name2 != null)
                    System.out.print("\t[" + opt.name2 + "]");
            } else if(opt.name2 != null) {
                System.out.print(opt.name2);
            }
            System.out.println();
        }
    }

    /**
     * Only options with a null name1 qualify, so unnamed arguments bind to anonymous options by
     * position.
     */
    private @Nullable Option findUnfilled() {
        for(Option opt : options)
            if(opt.name1 == null && !opt.filled)
                return opt;
        return null;
    }

    public void parse(@NotNull String[] args) {
        for(int i = 0;i < args.length; i++) {
            String arg = args[i];
            // The help request ends the JVM with status 0 wherever it appears, after earlier
            // arguments have already been applied.
            if(arg.equals("---help")) {
                builtinHelp();
                System.exit(0);
            }
            Option opt	   = findOption(arg);
            // noname is true when the argument is not an option name, so it is passed to
            // parseOption as the value itself.
            boolean noname = opt == null;
            if(opt == null) {
                if(args[i].startsWith("-"))
                    throw new IllegalArgumentException(
                        "\'" + arg + "\': No option with that name (---help for quick list of options)");
                opt = findUnfilled();
            }
            if(opt == null)
                throw new IllegalArgumentException(
                    "\'" + arg + "\': No option with that name and no unset anonymous options (---help for quick list of options)");
            // A named option given a second time is rejected here.
            if(opt.filled)
                throw new IllegalArgumentException("\'" + arg + "\': Option already set");
            // A required value must be the next argument, or for an anonymous option the argument
            // itself, and must not start with "-".
            if(opt.requiresArgument() && ((i + (noname ? 0 : 1)) == args.length || args[i + (noname ? 0 : 1)].startsWith("-")))
                throw new IllegalArgumentException("\'" + arg + "\': Option needs an argument");
            opt.filled = true;
            // The returned index is the last argument the option examined, and the for loop's
            // increment moves past it.
            i	       = opt.parseOption(noname, i, args);
        }
    }

    /**
     * Unset gives def, set but empty gives defempty, otherwise the text is parsed, so "5" gives 5
     * and non-numeric text throws NumberFormatException.
     */
    public static int getValue(@NotNull String property, int def, int defempty) {
        return System.getProperty(property) == null ? def : (System.getProperty(property).isEmpty() ? defempty : Integer.parseInt(System.getProperty(property)));
    }

    /**
     * Example: with the property unset, this gives 1000 when debugAll is true and 0 otherwise. If
     * it is set but empty, as in -Dname=, it gives 1.
     */
    public static int getVerbosity(@NotNull String property, boolean debugAll) {
        return getValue(property, debugAll ? 1000 : 0, 1);
    }

}
