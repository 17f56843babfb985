/*
 * Maps the logout outcomes to constants: OK is 0, REJECTED is 1 and USER_NOT_LOGGED_IN is fixed at
 * 102. swigToEnum resolves native ints back to these instances.
 */
package co.belrador.rtm.jni;

public final class LOGOUT_ERR_CODE {
  public final static LOGOUT_ERR_CODE LOGOUT_ERR_OK = new LOGOUT_ERR_CODE("LOGOUT_ERR_OK");
  public final static LOGOUT_ERR_CODE LOGOUT_ERR_REJECTED = new LOGOUT_ERR_CODE("LOGOUT_ERR_REJECTED");
  public final static LOGOUT_ERR_CODE LOGOUT_ERR_USER_NOT_LOGGED_IN = new LOGOUT_ERR_CODE("LOGOUT_ERR_USER_NOT_LOGGED_IN", 102);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static LOGOUT_ERR_CODE swigToEnum(int swigValue) {
    // 0 and 1 take the index shortcut. 102 exceeds the three-entry array and is reached by the
    // scan at index 2. An input of 2 indexes that same entry, mismatches and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + LOGOUT_ERR_CODE.class + " with value " + swigValue);
  }

  private LOGOUT_ERR_CODE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private LOGOUT_ERR_CODE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Leaves the counter at 103. The counter's own initializer, which runs after all constants,
    // then sets it to 0.
    swigNext = swigValue+1;
  }

  private static LOGOUT_ERR_CODE[] swigValues = { LOGOUT_ERR_OK, LOGOUT_ERR_REJECTED, LOGOUT_ERR_USER_NOT_LOGGED_IN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
