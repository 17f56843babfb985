/*
 * Lists the token-renewal results as constants: OK, FAILURE and INVALID_ARGUMENT number 0 to 2,
 * and NOT_LOGGED_IN is fixed at 102. swigToEnum converts a native int back to one of them.
 */
package co.belrador.rtm.jni;

public final class RENEW_TOKEN_ERR_CODE {
  public final static RENEW_TOKEN_ERR_CODE RENEW_TOKEN_ERR_OK = new RENEW_TOKEN_ERR_CODE("RENEW_TOKEN_ERR_OK");
  public final static RENEW_TOKEN_ERR_CODE RENEW_TOKEN_ERR_FAILURE = new RENEW_TOKEN_ERR_CODE("RENEW_TOKEN_ERR_FAILURE");
  public final static RENEW_TOKEN_ERR_CODE RENEW_TOKEN_ERR_INVALID_ARGUMENT = new RENEW_TOKEN_ERR_CODE("RENEW_TOKEN_ERR_INVALID_ARGUMENT");
  public final static RENEW_TOKEN_ERR_CODE RENEW_TOKEN_ERR_NOT_LOGGED_IN = new RENEW_TOKEN_ERR_CODE("RENEW_TOKEN_ERR_NOT_LOGGED_IN", 102);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static RENEW_TOKEN_ERR_CODE swigToEnum(int swigValue) {
    // 102 lies past the four entries and is found by the scan at index 3. An input of 3 indexes
    // the entry holding 102 and, with no constant valued 3, throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + RENEW_TOKEN_ERR_CODE.class + " with value " + swigValue);
  }

  private RENEW_TOKEN_ERR_CODE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private RENEW_TOKEN_ERR_CODE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private static RENEW_TOKEN_ERR_CODE[] swigValues = { RENEW_TOKEN_ERR_OK, RENEW_TOKEN_ERR_FAILURE, RENEW_TOKEN_ERR_INVALID_ARGUMENT, RENEW_TOKEN_ERR_NOT_LOGGED_IN };
  /**
   * Declared after the constants, so they number from its default zero. This initializer then sets
   * it to 0 again.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
