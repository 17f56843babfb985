package co.belrador.rtm.internal;

import co.belrador.rtc.internal.Logging;

import java.lang.reflect.Method;

/**
 * Supplies host directories and device descriptions to the client.
 */
public abstract class RtmSdkContext
{
	// config directory
	public abstract String getConfigDir();

	// data directory
	public abstract String getDataDir();

	// directory of native plugins
	public abstract String getPluginDir();

	public abstract String getDeviceId();

	public abstract String getDeviceInfo();

	public abstract String getSystemInfo();

	// converts a native call result to the name of the Java enumeration value; returns "" on failure
	public static String swigValueToStringSafe(int swigValue, Class<?> swigEnumClass)
	{
		try {
			Object obj = swigValueToEnumSafe(swigValue, swigEnumClass);
			if (obj == null) {
				return "";
			} else {
				return obj.toString();
			}
		} catch (Exception e) {
			Logging.e("RTM_EXCEPTION", e.getMessage());
			return "";
		}
	}

	// looks up the enum value through the class's static swigToEnum method; returns null on failure
	public static <T> T swigValueToEnumSafe(int swigValue, Class<T> swigEnumClass)
	{
		try {
			// getMethod finds only public methods, so each enum class needs a public static
			// swigToEnum(int). An unknown value makes those classes throw, and the catch turns
			// that into null.
			Method swigToEnum = swigEnumClass.getMethod("swigToEnum", Integer.TYPE);
			return (T) swigToEnum.invoke(null, swigValue);
		} catch (Exception e) {
			Logging.e("RTM_EXCEPTION", e.getMessage());
			return null;
		}
	}
}
