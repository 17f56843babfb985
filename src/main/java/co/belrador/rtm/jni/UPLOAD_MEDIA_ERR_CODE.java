/*
 * Carries the media-upload results as constants numbered by declaration order: OK 0, FAILURE 1,
 * INVALID_ARGUMENT 2 and CANCELED 3, with NOT_LOGGED_IN pinned to 102. Each constant pairs its
 * name, given by toString, with the native int from swigValue, and swigToEnum maps that int back.
 */
package co.belrador.rtm.jni;

public final class UPLOAD_MEDIA_ERR_CODE {
  public final static UPLOAD_MEDIA_ERR_CODE UPLOAD_MEDIA_ERR_OK = new UPLOAD_MEDIA_ERR_CODE("UPLOAD_MEDIA_ERR_OK");
  public final static UPLOAD_MEDIA_ERR_CODE UPLOAD_MEDIA_ERR_FAILURE = new UPLOAD_MEDIA_ERR_CODE("UPLOAD_MEDIA_ERR_FAILURE");
  public final static UPLOAD_MEDIA_ERR_CODE UPLOAD_MEDIA_ERR_INVALID_ARGUMENT = new UPLOAD_MEDIA_ERR_CODE("UPLOAD_MEDIA_ERR_INVALID_ARGUMENT");
  public final static UPLOAD_MEDIA_ERR_CODE UPLOAD_MEDIA_ERR_CANCELED = new UPLOAD_MEDIA_ERR_CODE("UPLOAD_MEDIA_ERR_CANCELED");
  public final static UPLOAD_MEDIA_ERR_CODE UPLOAD_MEDIA_ERR_NOT_LOGGED_IN = new UPLOAD_MEDIA_ERR_CODE("UPLOAD_MEDIA_ERR_NOT_LOGGED_IN", 102);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static UPLOAD_MEDIA_ERR_CODE swigToEnum(int swigValue) {
    // 0 to 3 return from the index test. 102 is past the five entries and is matched by the scan
    // at index 4. An input of 4 reaches that entry, mismatches and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + UPLOAD_MEDIA_ERR_CODE.class + " with value " + swigValue);
  }

  private UPLOAD_MEDIA_ERR_CODE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private UPLOAD_MEDIA_ERR_CODE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Static fields initialize in textual order, so this array is built from the constants already
   * created above it.
   */
  private static UPLOAD_MEDIA_ERR_CODE[] swigValues = { UPLOAD_MEDIA_ERR_OK, UPLOAD_MEDIA_ERR_FAILURE, UPLOAD_MEDIA_ERR_INVALID_ARGUMENT, UPLOAD_MEDIA_ERR_CANCELED, UPLOAD_MEDIA_ERR_NOT_LOGGED_IN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
