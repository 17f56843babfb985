/*
 * Represents a fixed set of attribute-operation result codes as constants, each pairing a name
 * with the integer used on the native side: 0 to 7, then 101 and 102. swigToEnum maps an integer
 * back to its constant, trying a direct array index first and then a linear scan, and throws
 * IllegalArgumentException if nothing matches. The private constructors keep the swigNext counter
 * one past the last value assigned, so a constant declared without an explicit value would follow
 * its predecessor.
 */
package co.belrador.rtm.jni;

public final class ATTRIBUTE_OPERATION_ERR {
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_OK = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_OK", 0);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_NOT_READY = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_NOT_READY", 1);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_FAILURE = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_FAILURE", 2);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT", 3);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_SIZE_OVERFLOW = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_SIZE_OVERFLOW", 4);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_TOO_OFTEN = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_TOO_OFTEN", 5);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_USER_NOT_FOUND = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_USER_NOT_FOUND", 6);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_TIMEOUT = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_TIMEOUT", 7);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_NOT_INITIALIZED = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_NOT_INITIALIZED", 101);
  public final static ATTRIBUTE_OPERATION_ERR ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN = new ATTRIBUTE_OPERATION_ERR("ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN", 102);

  /**
   * Returns the integer code shared with native code; swigToEnum performs the reverse lookup.
   */
  public final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the constant's name, which RtmSdkContext.swigValueToStringSafe uses as its string
   * result.
   */
  public String toString() {
    return swigName;
  }

  public static ATTRIBUTE_OPERATION_ERR swigToEnum(int swigValue) {
    // The index shortcut only works when a code equals its array position, as 0 to 7 do here. For
    // 101, the first test fails (101 is not below 10), and the scan finds it at index 8. Codes
    // such as -1 or 50 match nothing and throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + ATTRIBUTE_OPERATION_ERR.class + " with value " + swigValue);
  }

  private ATTRIBUTE_OPERATION_ERR(String swigName) {
    this.swigName = swigName;
    // Takes the value after the previous constant; after ..._USER_NOT_LOGGED_IN (102), swigNext is
    // 103.
    this.swigValue = swigNext++;
  }

  private ATTRIBUTE_OPERATION_ERR(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Makes an alias that shares another constant's code.
   */
  private ATTRIBUTE_OPERATION_ERR(String swigName, ATTRIBUTE_OPERATION_ERR swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * The order must match the declarations so that codes 0 to 7 sit at their own index for the
   * shortcut lookup.
   */
  private static ATTRIBUTE_OPERATION_ERR[] swigValues = { ATTRIBUTE_OPERATION_ERR_OK, ATTRIBUTE_OPERATION_ERR_NOT_READY, ATTRIBUTE_OPERATION_ERR_FAILURE, ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT, ATTRIBUTE_OPERATION_ERR_SIZE_OVERFLOW, ATTRIBUTE_OPERATION_ERR_TOO_OFTEN, ATTRIBUTE_OPERATION_ERR_USER_NOT_FOUND, ATTRIBUTE_OPERATION_ERR_TIMEOUT, ATTRIBUTE_OPERATION_ERR_NOT_INITIALIZED, ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN };
  /**
   * Static initializers run in textual order, so this assignment runs after all the constants are
   * built and resets the counter to 0; only the constructors read it.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
