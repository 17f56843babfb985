/*
 * Static helpers that sit between the native wrapper types and Java. The to* methods wrap a native
 * pointer in its wrapper class, the key methods return the pointer held by an invitation wrapper,
 * and swigToEnumOnError logs an unknown code and falls back to a default constant. The network
 * helpers walk the device's interfaces, skip those whose names start with "usb", and keep only
 * non-loopback IPv4 addresses through inetAddressToIpAddress. The UTF-8 helpers convert in either
 * direction and map null input to null output.
 */
package co.belrador.rtm.internal;

import co.belrador.rtc.internal.Logging;
import co.belrador.rtm.jni.IFileMessage;
import co.belrador.rtm.jni.IImageMessage;
import co.belrador.rtm.jni.ILocalCallInvitation;
import co.belrador.rtm.jni.IMessage;
import co.belrador.rtm.jni.IRemoteCallInvitation;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RtmServiceNative
{
    private final static String TAG = "meta_rtm_log_flag:RtmServiceNative";

	public static IFileMessage toIFileMessage(long cPtr)
	{
		// A zero pointer means there is no native object, so null is returned instead of a wrapper
		// around it.
		if(cPtr == 0) {
			return null;
		}
		return new IFileMessage(cPtr, false);
	}

	public static IImageMessage toIImageMessage(long cPtr)
	{
		if(cPtr == 0) {
			return null;
		}
		return new IImageMessage(cPtr, false);
	}


	public static IMessage toIMessage(long cPtr)
	{
		if(cPtr == 0) {
			return null;
		}
		return new IMessage(cPtr, false);
	}

	public static long getLocalInvitationKey(ILocalCallInvitation localInvitation)
	{
		return ILocalCallInvitation.getCPtr(localInvitation);
	}

	public static long getRemoteInvitationKey(IRemoteCallInvitation remoteInvitation)
	{
		return IRemoteCallInvitation.getCPtr(remoteInvitation);
	}

	public static <R> R swigToEnumOnError(int swigValue, R defaultEnum) {
		// defaultEnum must be non-null because its class is read for the log line; for example,
		// code 9 with default X logs "No enum <class> with value 9. Use X instead" and returns X.
		Logging.e("SWIG", "No enum " + defaultEnum.getClass() + " with value " + swigValue + ". Use " + defaultEnum + " instead");
		return defaultEnum;
	}

	/* get a random uuid (char-32) */
	protected static String getRandomUUID()
	{
		// A UUID string has 36 characters including four hyphens; removing them leaves 32 hex
		// digits, which are then uppercased.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/* get a non-loopback ipv4 address of current device, skipping usb interfaces */
	protected static String getLocalHost()
	{
		try {
			// Any exception while enumerating interfaces or addresses ends the search, and the
			// method returns null.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (intf.getName().startsWith("usb")) {
					continue;
				}
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					String ip = inetAddressToIpAddress(addr);
					// The first non-loopback IPv4 address wins, taken in the order the system
					// lists interfaces and then their addresses.
					if(ip != null && !ip.isEmpty()) {
						return ip;
					}
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/* get a list of ip addresses, or null if there are none */
	protected static String[] getLocalHostList()
	{
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			List<String> ipList = new ArrayList<String>();
			for (NetworkInterface intf : interfaces) {
				if (intf.getName().startsWith("usb")) {
					continue;
				}
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					String ip = inetAddressToIpAddress(addr);
					// Every non-loopback IPv4 address from every non-usb interface is added; no
					// de-duplication is done.
					if(ip != null) {
						ipList.add(ip);
					}
				}
			}
			// An empty list gives null rather than an empty array, so callers get null both when
			// there are no addresses and when an exception occurs.
			if(!ipList.isEmpty()) {
				String[] ips = new String[ipList.size()];
				int index = 0;
				for (String ip : ipList) {
					ips[index] = ip;
					index++;
				}
				return ips;
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/* convert a string to byte array using UTF-8 encoding */
	protected static byte[] stringToUtf8(String str)
	{
		if(str != null) {
			try {
				// Null input skips encoding; an encoding exception is logged and also yields null.
				return str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logging.e(TAG, "failed to encode string to UTF-8: " + e.getMessage());
			}
		}
		return null;
	}

	/* convert a byte array in UTF-8 encoding to string */
	protected static String utf8ToString(byte[] utf)
	{
		if(utf != null) {
			try {
				return new String(utf, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logging.e(TAG, "failed to construct a string from UTF-8: " + e.getMessage());
			}
		}
		return null;
	}

	/* convert a non-loopback ipv4 address to its string form; other addresses give null */
	private static String inetAddressToIpAddress(InetAddress inetAddress) {
		// Loopback addresses and any non-IPv4 address give null, which is why both list helpers
		// only ever report IPv4 strings.
		if(!inetAddress.isLoopbackAddress()) {
			if (inetAddress instanceof Inet4Address) {
				return inetAddress.getHostAddress();
			} else if (inetAddress instanceof Inet6Address) {
			}
		}
		return null;
	}
}
