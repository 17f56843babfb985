/*
 * Holds the single peer subscription option, ONLINE_STATUS, whose native value is 0 and whose name
 * is returned by toString.
 */
package co.belrador.rtm.jni;

public final class PEER_SUBSCRIPTION_OPTION {
  public final static PEER_SUBSCRIPTION_OPTION PEER_SUBSCRIPTION_OPTION_ONLINE_STATUS = new PEER_SUBSCRIPTION_OPTION("PEER_SUBSCRIPTION_OPTION_ONLINE_STATUS");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static PEER_SUBSCRIPTION_OPTION swigToEnum(int swigValue) {
    // With one entry, 0 returns at once, and every other int throws IllegalArgumentException after
    // a one-step scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PEER_SUBSCRIPTION_OPTION.class + " with value " + swigValue);
  }

  private PEER_SUBSCRIPTION_OPTION(String swigName) {
    this.swigName = swigName;
    // The counter is at its default zero here, so ONLINE_STATUS gets 0. The counter is left at 1
    // until its own initializer sets it to 0.
    this.swigValue = swigNext++;
  }

  private static PEER_SUBSCRIPTION_OPTION[] swigValues = { PEER_SUBSCRIPTION_OPTION_ONLINE_STATUS };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
