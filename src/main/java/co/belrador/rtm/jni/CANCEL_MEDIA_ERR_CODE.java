/*
 * Represents the result codes of cancelling a media transfer as fixed constants, each pairing a
 * name with its native integer: 0, 1, 2, 101 and 102. swigToEnum converts an integer back to a
 * constant using a direct index, then a scan, and throws IllegalArgumentException for unknown
 * codes. The constructors maintain swigNext the same way the other code classes in this package
 * do.
 */
package co.belrador.rtm.jni;

public final class CANCEL_MEDIA_ERR_CODE {
  public final static CANCEL_MEDIA_ERR_CODE CANCEL_MEDIA_ERR_OK = new CANCEL_MEDIA_ERR_CODE("CANCEL_MEDIA_ERR_OK", 0);
  public final static CANCEL_MEDIA_ERR_CODE CANCEL_MEDIA_ERR_FAILURE = new CANCEL_MEDIA_ERR_CODE("CANCEL_MEDIA_ERR_FAILURE", 1);
  public final static CANCEL_MEDIA_ERR_CODE CANCEL_MEDIA_ERR_NOT_EXIST = new CANCEL_MEDIA_ERR_CODE("CANCEL_MEDIA_ERR_NOT_EXIST", 2);
  public final static CANCEL_MEDIA_ERR_CODE CANCEL_MEDIA_ERR_NOT_INITIALIZED = new CANCEL_MEDIA_ERR_CODE("CANCEL_MEDIA_ERR_NOT_INITIALIZED", 101);
  public final static CANCEL_MEDIA_ERR_CODE CANCEL_MEDIA_ERR_NOT_LOGGED_IN = new CANCEL_MEDIA_ERR_CODE("CANCEL_MEDIA_ERR_NOT_LOGGED_IN", 102);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static CANCEL_MEDIA_ERR_CODE swigToEnum(int swigValue) {
    // Code 2 is found by direct index; 101 fails the range check (101 is not below 5) and is found
    // by the scan at index 3; 3 matches nothing and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CANCEL_MEDIA_ERR_CODE.class + " with value " + swigValue);
  }

  private CANCEL_MEDIA_ERR_CODE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private CANCEL_MEDIA_ERR_CODE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private CANCEL_MEDIA_ERR_CODE(String swigName, CANCEL_MEDIA_ERR_CODE swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declaration order keeps codes 0 to 2 at their own index for the shortcut in swigToEnum.
   */
  private static CANCEL_MEDIA_ERR_CODE[] swigValues = { CANCEL_MEDIA_ERR_OK, CANCEL_MEDIA_ERR_FAILURE, CANCEL_MEDIA_ERR_NOT_EXIST, CANCEL_MEDIA_ERR_NOT_INITIALIZED, CANCEL_MEDIA_ERR_NOT_LOGGED_IN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
