package app.forecast.adapters;

/**
 * One row of a detail dialog: an icon resource and its text.
 */
public class DetailItem {
    private int iconId;
    private CharSequence text;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
