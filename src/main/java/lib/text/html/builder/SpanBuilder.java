package lib.text.html.builder;

/**
 * Builds a small HTML string of coloured spans for Html.fromHtml: span().color(c).text(s).close()
 * appends {@code <font color="#RRGGBB">s</font>}; lineBreak() appends {@code <br>}. Text is escaped.
 */
public class SpanBuilder {
    private final StringBuilder html = new StringBuilder();

    public Span span() {
        return new Span();
    }

    public SpanBuilder append(String s) {
        html.append(android.text.TextUtils.htmlEncode(s));
        return this;
    }

    public SpanBuilder lineBreak() {
        html.append("<br>");
        return this;
    }

    @Override
    public String toString() {
        return html.toString();
    }

    public class Span {
        private int color;
        private final StringBuilder text = new StringBuilder();

        public Span color(int color) {
            this.color = color;
            return this;
        }

        public Span text(String s) {
            text.append(android.text.TextUtils.htmlEncode(s));
            return this;
        }

        /** Writes the span into the builder and returns the builder. */
        public SpanBuilder close() {
            html.append(String.format("<font color=\"#%06X\">", color & 0xFFFFFF)).append(text).append("</font>");
            return SpanBuilder.this;
        }
    }
}
