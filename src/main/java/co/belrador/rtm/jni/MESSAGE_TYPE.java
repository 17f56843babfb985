/*
 * Enumerates the message kinds UNDEFINED, TEXT, RAW, FILE and IMAGE as constants that carry the
 * native ints 0 to 4, in declaration order, alongside their names. swigValue passes the int to
 * native calls, and swigToEnum turns a native int back into the shared constant.
 */
package co.belrador.rtm.jni;

public final class MESSAGE_TYPE {
  public final static MESSAGE_TYPE MESSAGE_TYPE_UNDEFINED = new MESSAGE_TYPE("MESSAGE_TYPE_UNDEFINED");
  public final static MESSAGE_TYPE MESSAGE_TYPE_TEXT = new MESSAGE_TYPE("MESSAGE_TYPE_TEXT");
  public final static MESSAGE_TYPE MESSAGE_TYPE_RAW = new MESSAGE_TYPE("MESSAGE_TYPE_RAW");
  public final static MESSAGE_TYPE MESSAGE_TYPE_FILE = new MESSAGE_TYPE("MESSAGE_TYPE_FILE");
  public final static MESSAGE_TYPE MESSAGE_TYPE_IMAGE = new MESSAGE_TYPE("MESSAGE_TYPE_IMAGE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MESSAGE_TYPE swigToEnum(int swigValue) {
    // Every listed value equals its index, so valid ints return from this test. An input of 5 or
    // more, or a negative one, throws after the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MESSAGE_TYPE.class + " with value " + swigValue);
  }

  private MESSAGE_TYPE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private static MESSAGE_TYPE[] swigValues = { MESSAGE_TYPE_UNDEFINED, MESSAGE_TYPE_TEXT, MESSAGE_TYPE_RAW, MESSAGE_TYPE_FILE, MESSAGE_TYPE_IMAGE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
