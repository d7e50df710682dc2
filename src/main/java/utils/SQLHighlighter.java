/*
 * Splits SQL text into styled runs for the editor. One regular expression with a named group per
 * style is scanned left to right; each match becomes a span of its class, and the text between
 * matches gets an empty style. The spans cover the text end to end, which the query editor relies
 * on when it restyles from offset 0 after every edit.
 */
package utils;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * Style spans for SQL text; sqlHighlight.css colours the classes keyword, string, number,
 * comment and bracket.
 */
public final class SQLHighlighter {

    /**
     * Joined into an alternation, wrapped in word boundaries and matched in any case, so select
     * and SELECT both match but SELECTED does not.
     */
    private static final String KEYWORDS = String.join("|",
            "SELECT", "FROM", "WHERE", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "CREATE",
            "ALTER", "DROP", "TRUNCATE", "TABLE", "DATABASE", "INDEX", "VIEW", "ADD", "COLUMN",
            "PRIMARY", "FOREIGN", "KEY", "REFERENCES", "UNIQUE", "NOT", "NULL", "DEFAULT", "CHECK",
            "CONSTRAINT", "AND", "OR", "IN", "IS", "LIKE", "ILIKE", "BETWEEN", "EXISTS", "AS", "ON",
            "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "GROUP", "BY", "ORDER", "ASC",
            "DESC", "HAVING", "LIMIT", "OFFSET", "DISTINCT", "UNION", "ALL", "CASE", "WHEN", "THEN",
            "ELSE", "END", "RETURNING", "WITH", "GRANT", "REVOKE", "USER", "ROLE", "CASCADE",
            "TRUE", "FALSE", "SERIAL", "BIGSERIAL", "SMALLINT", "INTEGER", "INT", "BIGINT",
            "NUMERIC", "DECIMAL", "REAL", "DOUBLE", "PRECISION", "BOOLEAN", "CHAR", "VARCHAR",
            "TEXT", "DATE", "TIME", "TIMESTAMP", "TIMESTAMPTZ", "INTERVAL", "UUID", "JSON", "JSONB",
            "BYTEA");

    /**
     * Comments and strings are tried first, so keywords or numbers inside them stay part of the
     * comment or string; an unclosed block comment or quote runs to the end of the text, and ''
     * inside a string counts as an escaped quote.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "(?<comment>--[^\\n]*|/\\*[\\s\\S]*?(?:\\*/|$))"
                    + "|(?<string>'(?:[^']|'')*'?)"
                    + "|(?<keyword>\\b(?:" + KEYWORDS + ")\\b)"
                    + "|(?<number>\\b\\d+(?:\\.\\d+)?\\b)"
                    + "|(?<bracket>[()\\[\\]])",
            Pattern.CASE_INSENSITIVE);

    /**
     * These names match the pattern's groups and the CSS classes.
     */
    private static final String[] STYLES = {"comment", "string", "keyword", "number", "bracket"};

    private SQLHighlighter() {}

    /**
     * Covers the whole text, the empty text too, so the result can always be applied from
     * offset 0.
     */
    public static StyleSpans<Collection<String>> computeHighlighting(String text) {
        Matcher matcher = PATTERN.matcher(text);
        StyleSpansBuilder<Collection<String>> spans = new StyleSpansBuilder<>();
        int end = 0;
        while (matcher.find()) {
            String style = null;
            // Exactly one group matches per find, and the loop keeps that one.
            for (String candidate : STYLES) {
                if (matcher.group(candidate) != null) style = candidate;
            }
            // The unstyled gap before the match, of zero length when matches touch; in SELECT 1
            // the keyword spans 0 to 6, the gap has length 1 and the number has length 1.
            spans.add(Collections.emptyList(), matcher.start() - end);
            spans.add(Collections.singleton(style), matcher.end() - matcher.start());
            end = matcher.end();
        }
        // Closes the tail after the last match, or covers the whole text when nothing matched, so
        // the spans sum to text.length().
        spans.add(Collections.emptyList(), text.length() - end);
        return spans.create();
    }
}
