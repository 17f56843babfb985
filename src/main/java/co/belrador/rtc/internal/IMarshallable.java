package co.belrador.rtc.internal;

import java.nio.ByteBuffer;

/** Marshalling interface that subclasses should implement. */
interface IMarshallable {

    /**
     * Serializes this object into a byte array.
     *
     * @return Marshalled representation of this object into a `byte[]`.
     */
    byte[] marshall();

    /**
     * Serializes this object into the |outBuff|.
     *
     * @param outBuff The byte buffer in which to store the serialized object.
     */
    void marshall(ByteBuffer outBuff);

    /**
     * Deserializes this object from the `byte[]` |in|.
     *
     * @param in Buffer with the serialized data.
     */
    void unmarshall(byte[] in);

    /**
     * Deserializes this object from the `ByteBuffer` |in|.
     *
     * @param in Buffer with the serialized data.
     */
    void unmarshall(ByteBuffer in);
}
