/*
 * Models a peer's presence as ONLINE, UNREACHABLE and OFFLINE, numbered 0, 1 and 2.
 * PeerOnlineStatus.getOnlineState passes the native int straight to swigToEnum, so a value outside
 * 0 to 2 surfaces there as IllegalArgumentException.
 */
package co.belrador.rtm.jni;

public final class PEER_ONLINE_STATE {
  public final static PEER_ONLINE_STATE PEER_ONLINE_STATE_ONLINE = new PEER_ONLINE_STATE("PEER_ONLINE_STATE_ONLINE");
  public final static PEER_ONLINE_STATE PEER_ONLINE_STATE_UNREACHABLE = new PEER_ONLINE_STATE("PEER_ONLINE_STATE_UNREACHABLE");
  public final static PEER_ONLINE_STATE PEER_ONLINE_STATE_OFFLINE = new PEER_ONLINE_STATE("PEER_ONLINE_STATE_OFFLINE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static PEER_ONLINE_STATE swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PEER_ONLINE_STATE.class + " with value " + swigValue);
  }

  private PEER_ONLINE_STATE(String swigName) {
    this.swigName = swigName;
    // Assigns the counter's value and then advances it, so declaring a new constant between two
    // others would renumber the ones after it.
    this.swigValue = swigNext++;
  }

  private static PEER_ONLINE_STATE[] swigValues = { PEER_ONLINE_STATE_ONLINE, PEER_ONLINE_STATE_UNREACHABLE, PEER_ONLINE_STATE_OFFLINE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
