/*
 * Lists the initialization result codes as named constants numbered 0 to 4 in declaration order.
 * swigToEnum turns a native int back into its constant, and toString gives the name.
 */
package co.belrador.rtm.jni;

public final class INIT_ERR_CODE {
  public final static INIT_ERR_CODE INIT_ERR_OK = new INIT_ERR_CODE("INIT_ERR_OK");
  public final static INIT_ERR_CODE INIT_ERR_FAILURE = new INIT_ERR_CODE("INIT_ERR_FAILURE");
  public final static INIT_ERR_CODE INIT_ERR_ALREADY_INITIALIZED = new INIT_ERR_CODE("INIT_ERR_ALREADY_INITIALIZED");
  public final static INIT_ERR_CODE INIT_ERR_INVALID_APP_ID = new INIT_ERR_CODE("INIT_ERR_INVALID_APP_ID");
  public final static INIT_ERR_CODE INIT_ERR_INVALID_ARGUMENT = new INIT_ERR_CODE("INIT_ERR_INVALID_ARGUMENT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Each code here equals its array index, so 0 to 4 return from the first check; for example, 2
   * yields INIT_ERR_ALREADY_INITIALIZED. Any other value fails both the check and the scan, and
   * throws IllegalArgumentException.
   */
  public static INIT_ERR_CODE swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + INIT_ERR_CODE.class + " with value " + swigValue);
  }

  private INIT_ERR_CODE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Sets an explicit code and moves the counter so the next implicit constant follows it.
   */
  private INIT_ERR_CODE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private INIT_ERR_CODE(String swigName, INIT_ERR_CODE swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static INIT_ERR_CODE[] swigValues = { INIT_ERR_OK, INIT_ERR_FAILURE, INIT_ERR_ALREADY_INITIALIZED, INIT_ERR_INVALID_APP_ID, INIT_ERR_INVALID_ARGUMENT };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
