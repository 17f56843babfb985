package co.belrador.rtm;

/** A user attribute: a key and its value. */
public class RtmAttribute {
    private final String key;
    private final String value;

    public RtmAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** Gets the key of the attribute. */
    public String getKey() {
        return key;
    }

    /** Gets the value of the attribute. */
    public String getValue() {
        return value;
    }
}
