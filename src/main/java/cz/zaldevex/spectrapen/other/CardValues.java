package cz.zaldevex.spectrapen.other;

/**
 * One card of the device info list: a name and its value.
 */
public class CardValues {
    private final String name;
    private final String value;

    public CardValues(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
