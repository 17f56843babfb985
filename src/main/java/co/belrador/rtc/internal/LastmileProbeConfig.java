package co.belrador.rtc.internal;

/**
 * The configurations of the last-mile network probe test.
 */
public class LastmileProbeConfig {
	/**
	 * Probes the uplink network.
	 */
	public boolean probeUplink;
	/**
	 * Probes the downlink network.
	 */
	public boolean probeDownlink;
	/**
	 * The expected maximum sending bitrate of the uplink probe test.
	 */
	public int expectedUplinkBitrate;
	/**
	 * The expected maximum receiving bitrate of the downlink probe test.
	 */
	public int expectedDownlinkBitrate;
}
