/*
 * Checks SQLHighlighter.computeHighlighting by turning its spans into "style:text" strings and
 * comparing them with the expected styled stretches, unstyled text being left out.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fxmisc.richtext.model.StyleSpan;
import org.fxmisc.richtext.model.StyleSpans;
import org.junit.jupiter.api.Test;

class SQLHighlighterTest {

    /** Each styled stretch of the text as "style:text". */
    private static List<String> styled(String text) {
        StyleSpans<Collection<String>> spans = SQLHighlighter.computeHighlighting(text);
        // The spans must cover the text exactly; position is summed from the span lengths because
        // a span holds only a style and a length.
        assertEquals(text.length(), spans.length());
        List<String> styled = new ArrayList<>();
        int position = 0;
        for (StyleSpan<Collection<String>> span : spans) {
            if (!span.getStyle().isEmpty()) {
                styled.add(span.getStyle().iterator().next() + ":" + text.substring(position, position + span.getLength()));
            }
            position += span.getLength();
        }
        return styled;
    }

    @Test
    void marksKeywordsStringsNumbersCommentsAndBrackets() {
        // The doubled quote stays inside one string, so the "--" within it is not a comment, and
        // "users" gets no style.
        assertEquals(List.of("keyword:select", "string:'it''s -- 1'", "keyword:FROM",
                        "keyword:WHERE", "bracket:(", "number:4.5", "bracket:)", "comment:-- done"),
                styled("select 'it''s -- 1' FROM users WHERE (4.5) -- done"));
        // The block comment runs across the newline, and the 7 inside x7 is not styled as a
        // number.
        assertEquals(List.of("comment:/* a\nb */", "number:7"), styled("/* a\nb */ x7 7"));
    }

    @Test
    void emptyTextGivesValidSpans() {
        assertEquals(List.of(), styled(""));
    }
}
