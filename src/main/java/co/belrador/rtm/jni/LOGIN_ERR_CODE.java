/*
 * Gives the five login results, OK through ALREADY_LOGIN, as constants numbered 0 to 4 by a shared
 * counter, each printable by its name.
 */
package co.belrador.rtm.jni;

public final class LOGIN_ERR_CODE {
  public final static LOGIN_ERR_CODE LOGIN_ERR_OK = new LOGIN_ERR_CODE("LOGIN_ERR_OK");
  public final static LOGIN_ERR_CODE LOGIN_ERR_UNKNOWN = new LOGIN_ERR_CODE("LOGIN_ERR_UNKNOWN");
  public final static LOGIN_ERR_CODE LOGIN_ERR_REJECTED = new LOGIN_ERR_CODE("LOGIN_ERR_REJECTED");
  public final static LOGIN_ERR_CODE LOGIN_ERR_INVALID_ARGUMENT = new LOGIN_ERR_CODE("LOGIN_ERR_INVALID_ARGUMENT");
  public final static LOGIN_ERR_CODE LOGIN_ERR_ALREADY_LOGIN = new LOGIN_ERR_CODE("LOGIN_ERR_ALREADY_LOGIN");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static LOGIN_ERR_CODE swigToEnum(int swigValue) {
    // Values 0 to 4 match their own index and return at once. The loop after this test serves
    // values that differ from their index, and an int with no constant, such as 5, throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + LOGIN_ERR_CODE.class + " with value " + swigValue);
  }

  private LOGIN_ERR_CODE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * This order must match declaration order for the index shortcut to work: LOGIN_ERR_REJECTED,
   * value 2, has to sit at index 2.
   */
  private static LOGIN_ERR_CODE[] swigValues = { LOGIN_ERR_OK, LOGIN_ERR_UNKNOWN, LOGIN_ERR_REJECTED, LOGIN_ERR_INVALID_ARGUMENT, LOGIN_ERR_ALREADY_LOGIN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
