/*
 * Turns native media-download result ints into shared constants with a name and a value, and back
 * again. The first five constants take 0 to 4 from a counter in declaration order. NOT_LOGGED_IN
 * is set to 102 explicitly, so it sits at index 5 but is not numbered 5.
 */
package co.belrador.rtm.jni;

public final class DOWNLOAD_MEDIA_ERR_CODE {
  public final static DOWNLOAD_MEDIA_ERR_CODE DOWNLOAD_MEDIA_ERR_OK = new DOWNLOAD_MEDIA_ERR_CODE("DOWNLOAD_MEDIA_ERR_OK");
  public final static DOWNLOAD_MEDIA_ERR_CODE DOWNLOAD_MEDIA_ERR_FAILURE = new DOWNLOAD_MEDIA_ERR_CODE("DOWNLOAD_MEDIA_ERR_FAILURE");
  public final static DOWNLOAD_MEDIA_ERR_CODE DOWNLOAD_MEDIA_ERR_INVALID_ARGUMENT = new DOWNLOAD_MEDIA_ERR_CODE("DOWNLOAD_MEDIA_ERR_INVALID_ARGUMENT");
  public final static DOWNLOAD_MEDIA_ERR_CODE DOWNLOAD_MEDIA_ERR_NOT_EXIST = new DOWNLOAD_MEDIA_ERR_CODE("DOWNLOAD_MEDIA_ERR_NOT_EXIST");
  public final static DOWNLOAD_MEDIA_ERR_CODE DOWNLOAD_MEDIA_ERR_CANCELED = new DOWNLOAD_MEDIA_ERR_CODE("DOWNLOAD_MEDIA_ERR_CANCELED");
  public final static DOWNLOAD_MEDIA_ERR_CODE DOWNLOAD_MEDIA_ERR_NOT_LOGGED_IN = new DOWNLOAD_MEDIA_ERR_CODE("DOWNLOAD_MEDIA_ERR_NOT_LOGGED_IN", 102);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static DOWNLOAD_MEDIA_ERR_CODE swigToEnum(int swigValue) {
    // The index shortcut comes first and holds for 0 to 4. 102 is past the six-entry array and is
    // found by the scan, while 5 or -1 match nothing and throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DOWNLOAD_MEDIA_ERR_CODE.class + " with value " + swigValue);
  }

  private DOWNLOAD_MEDIA_ERR_CODE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private DOWNLOAD_MEDIA_ERR_CODE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Static fields initialize in textual order, so this array is filled from the constants already
   * built above it.
   */
  private static DOWNLOAD_MEDIA_ERR_CODE[] swigValues = { DOWNLOAD_MEDIA_ERR_OK, DOWNLOAD_MEDIA_ERR_FAILURE, DOWNLOAD_MEDIA_ERR_INVALID_ARGUMENT, DOWNLOAD_MEDIA_ERR_NOT_EXIST, DOWNLOAD_MEDIA_ERR_CANCELED, DOWNLOAD_MEDIA_ERR_NOT_LOGGED_IN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
