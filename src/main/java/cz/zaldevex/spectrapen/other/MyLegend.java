/*
 * Keeps the legend of one stored measurement. The id, timestamp and line colour are fixed at
 * construction, while the title and visibility can change through their setters. The copy
 * constructor takes every field from another legend, so the copy's title and visibility can later
 * change without touching the original's.
 */
package cz.zaldevex.spectrapen.other;

/**
 * The legend of a stored measurement: its id, title, timestamp, line colour and whether its line
 * is shown.
 */
public class MyLegend {
    private final long id;
    private String title;
    private final String timestamp;
    private final int lineColor;
    private boolean visible;

    public MyLegend(long id, String title, String timestamp, int lineColor, boolean visible) {
        this.id = id;
        this.title = title;
        this.timestamp = timestamp;
        this.lineColor = lineColor;
        this.visible = visible;
    }

    /**
     * The fields it copies are a long, an int, a boolean and two immutable strings, so the two
     * legends share no state that can change.
     */
    public MyLegend(MyLegend legend) {
        this(legend.id, legend.title, legend.timestamp, legend.lineColor, legend.visible);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getLineColor() {
        return lineColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
