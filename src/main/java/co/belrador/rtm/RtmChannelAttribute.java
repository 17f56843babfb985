package co.belrador.rtm;

/** The channel attributes. */
public class RtmChannelAttribute
{
    /**
     * Every field starts empty: key, value and last-update user are null and the timestamp is 0
     * until a setter or another constructor fills them.
     */
    public RtmChannelAttribute() {
    }

    /**
     * The last-update user stays null and the timestamp stays 0. Only the four-argument
     * constructor sets them, because neither has a setter.
     */
    public RtmChannelAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** Constructs a channelAttribute object.

     @param key The key of a channelAttribute object.
     @param value The attribute value.
     @param lastUpdateUserId The user ID of the user who last updated the attribute.
     @param lastUpdateTs The timestamp at which the attribute was lastly updated.
     */
    public RtmChannelAttribute(String key, String value, String lastUpdateUserId, long lastUpdateTs){
        this.key = key;
        this.value = value;
        this.userId = lastUpdateUserId;
        this.updateTs = lastUpdateTs;
    }

    public void setKey(String key) { this.key = key; }

    /** Gets the key of a channelAttribute object. */
    public String getKey()
    {
        return this.key;
    }

    public void setValue(String value) { this.value = value; }

    /** Gets the attribute value. */
    public String getValue()
    {
        return this.value;
    }

    /**
     * This is null for attributes built with the zero- or two-argument constructor, since no
     * setter can fill it later.
     */
    public String getLastUpdateUserId() {
        return this.userId;
    }

    /** Gets the timestamp at which the attribute was lastly updated. */
    public long getLastUpdateTs() {
        return  this.updateTs;
    }

    private String key;

    private String value;

    private String userId;

    private long updateTs;

    @Override
    public String toString() {
        // Example for a two-argument attribute with key "k" and value "v": rtmChannelAttribute
        // {key: k, value: v, LastUpdateUserId: null, LastUpdateTs: 0}
        return "rtmChannelAttribute {" +
                "key: " + this.key +
                ", value: " + this.value +
                ", LastUpdateUserId: " + this.userId +
                ", LastUpdateTs: " + this.updateTs + "}";
    }
}
