/*
 * Pairs the two leave-channel reasons with native integers. QUIT is set to 1, which moves the
 * counter so that KICKED becomes 2.
 */
package co.belrador.rtm.jni;

public final class LEAVE_CHANNEL_REASON {
  public final static LEAVE_CHANNEL_REASON LEAVE_CHANNEL_REASON_QUIT = new LEAVE_CHANNEL_REASON("LEAVE_CHANNEL_REASON_QUIT", 1);
  public final static LEAVE_CHANNEL_REASON LEAVE_CHANNEL_REASON_KICKED = new LEAVE_CHANNEL_REASON("LEAVE_CHANNEL_REASON_KICKED");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Here no index lines up with its value. For 1, the array slot holds KICKED (2), and 2 is past
   * the 2-entry array, so both go to the scan. The value 0 matches nothing and throws
   * IllegalArgumentException.
   */
  public static LEAVE_CHANNEL_REASON swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + LEAVE_CHANNEL_REASON.class + " with value " + swigValue);
  }

  private LEAVE_CHANNEL_REASON(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private LEAVE_CHANNEL_REASON(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private LEAVE_CHANNEL_REASON(String swigName, LEAVE_CHANNEL_REASON swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static LEAVE_CHANNEL_REASON[] swigValues = { LEAVE_CHANNEL_REASON_QUIT, LEAVE_CHANNEL_REASON_KICKED };
  /**
   * Holds its default 0 while the constants are built, and QUIT's explicit value moves it to 2
   * before KICKED is created.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
