package co.belrador.rtm;

/** The message type. */
public class RtmMessageType {
    /** The message type is not defined. */
    public static final int UNDEFINED = 0;
    /** Text data. */
    public static final int TEXT = 1;
    /** Raw data. */
    public static final int RAW = 2;
    /** Common file type. */
    public static final int FILE = 3;
    /** Image type. */
    public static final int IMAGE = 4;
}
