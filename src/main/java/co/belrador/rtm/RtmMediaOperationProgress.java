package co.belrador.rtm;

/** The progress of an upload or download, in bytes. */
public class RtmMediaOperationProgress {
    /** The size of the whole file. */
    public long totalSize;

    /** The size transferred so far. */
    public long currentSize;
}
