/*
 * Defines the output kinds as small integer indices and, for each token, an array giving its
 * spelling per kind, so an implementation writes any kind with one lookup such as
 * STR_COMMA[strkind]. Through appendstring an element adds its text to a caller's StringBuilder,
 * so nested elements share one buffer, as StringTools does when joining arrays.
 */
package util.text;

import org.jetbrains.annotations.NotNull;

/**
 * A <code class=""><b>Stringified</b></code> supports to build up Strings most elegantly and independent of
 * any Stringkind.
 */
@SuppressWarnings("UnnecessaryFinalOnLocalVariableOrParameter")
public interface Stringified {

  /***************************************** Stringarten **************************************************/
  int STRKIND_NORMAL     = 0;  // normal Stringform
  /**
   * Each value is the index into the STR_ tables below, so renumbering a kind changes which
   * spelling every table yields.
   */
  int STRKIND_EXMON      = 1;  // Exponential monomic Stringform
  int STRKIND_TEX        = 2;  // Latex    Stringform
  int STRKIND_HTML       = 3;  // HTML     Stringform
  int STRKIND_XML        = 4;  // xml     Stringform
  /**
   * Kinds 5 and 6 lie past the fifth entry: only the seven-entry tables (STR_LDOTS, STR_NOTEQUALS,
   * STR_LESSEQUAL, STR_GREATEREQUAL, STR_MINUS) hold a spelling for them, and indexing a
   * five-entry table with 5 or 6 throws ArrayIndexOutOfBoundsException.
   */
  int STRKIND_NORMAL_REP = 5;  // representation Stringform
  int STRKIND_HTML_REP   = 6;  // representation Stringform (HTML)

/*----------------------------------------- Strings ---------------------------------------------*/

  @NotNull String[]  STR_LBRACE           = new String[] { "{", "{", "\\{", "{", "{"};
  @NotNull String[]  STR_RBRACE           = new String[] { "}", "}", "\\}", "}", "}"};
  @NotNull String[]  STR_LPAREN           = new String[] { "(", "(", "(", "(", "("};
  @NotNull String[]  STR_RPAREN           = new String[] { ")", ")", ")", ")", ")"};
  @NotNull String[]  STR_LBRACKET         = new String[] { "[", "[", "[", "[", "["};
  @NotNull String[]  STR_RBRACKET         = new String[] { "]", "]", "]", "]", "]"};
  /**
   * HTML and XML need the sign escaped as &lt;, while TeX uses the \langle command; the trailing
   * {} ends the command name so following letters don't join it.
   */
  @NotNull String[]  STR_LANGLE           = new String[] { "<", "<", "\\langle{}", "&lt;", "&lt;"};
  @NotNull String[]  STR_RANGLE           = new String[] { ">", ">", "\\rangle{}", "&gt;", "&gt;"};
  @NotNull String[]  STR_COMMA            = new String[] { ",", ",", ",", ",", ","};
  /**
   * Worked example: joining a and b with STRKIND_TEX gives "a,b", with STRKIND_NORMAL "a, b",
   * since StringTools.appendWithCommas looks this table up between elements.
   */
  @NotNull String[]  STR_COMMASPACE       = new String[] { ", ", ", ", ",", ", ", ", "};
  @NotNull String[]  STR_LDOTS            = new String[] { " \u2026 ", "..", "\\ldots ",  " \u2026 ", " \u2026 ", " ... ", " ... "};
  @NotNull String[]  STR_TWODOTS          = new String[] { ".." , "..", "..", "..", ".."};
  @NotNull String[]  STR_COLON            = new String[] { ":", ":", ":", ":", ":"};
  /**
   * For XML (index 4) equality is spelled as the word equals rather than a sign.
   */
  @NotNull String[]  STR_EQUALS           = new String[] { "=", "=", "=", "=", "equals"};
  @NotNull String[]  STR_EQUALS_SPACED    = new String[] { " = ", " = ", "="  , " = ", " = "};
  @NotNull String[]  STR_NOTEQUALS        = new String[] { "\u2260", "!=", "\\neq ", "\u2260", "!=", "!=", "!=" };
  @NotNull String[]  STR_LESSTHAN         = new String[] { "<", "<", "<" , "&lt;", "&lt;"};
  @NotNull String[]  STR_LESSEQUAL        = new String[] { "\u2264", "<=", "\\leq ", "\u2264", "&lt;=", "<=", "&lt;="};
  @NotNull String[]  STR_GREATERTHAN      = new String[] { ">", ">", ">" , "&gt;", "&gt;"};
  @NotNull String[]  STR_GREATEREQUAL     = new String[] { "\u2265", ">=", "\\geq ", "\u2265", "&gt;=", ">=", "&gt;="};
  @NotNull String[]  STR_PLUS             = new String[] { "+", "+", "+" , "+", "+"};
  @NotNull String[]  STR_MINUS            = new String[] { "\u2212", "-", "-",  "\u2212", "-", "-", "-"};
  @NotNull String[]  STR_TIMES            = new String[] { "*", "*", "\\cdot", "*", "*"};
  @NotNull String[]  STR_DIV              = new String[] { "/", "/", "/" , "/", "/"};
  /**
   * TeX uses a tilde and HTML uses &nbsp;, so the indentation is not collapsed.
   */
  @NotNull String[]  STR_INDENT           = new String[] { " ", " ", "~" , "&nbsp;", " "};
  @NotNull String[]  STR_INDENTTAB        = new String[] { "\t", "\t", "~~~~~~~~" , "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "\t"};
  /**
   * TeX needs an empty line to start a new paragraph, so it gets two newlines; HTML adds <BR>
   * since a bare newline renders as a space.
   */
  @NotNull String[]  STR_NEWLINE          = new String[] { "\n", "\n", "\n\n", "<BR>\n", "\n"};
  /**
   * TeX gets no padding around operators, since math mode sets its own spacing.
   */
  @NotNull String[]  SPACE_AROUND_OP      = new String[] { " ", " ", "" , " ", " "};

  /*----------------------------------------- Methoden ---------------------------------------------*/

  /** appends a Stringified element */
  @NotNull StringBuilder appendstring(@NotNull StringBuilder buf, int strkind);

  /** returns a Stringified element */
  @NotNull String toString(int strkind);

}
