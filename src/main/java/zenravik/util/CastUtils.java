/*
 * Static helpers for a screen-casting app: device and build flags read once from system properties
 * when the class loads, null-tolerant readers for Intent extras, byte and hex conversions, network
 * and display lookups, and probes of media encoder capabilities. Most flags are final and fixed
 * for the life of the process, while asyncCastMode is shared mutable state written by
 * setAsyncCastMode and resetAsyncCastMode. startCapabilityProbe fills the volatile encoder fields
 * on a background thread by calling checkH265EncoderSupport, getMaxEncoderResolution and
 * isFeatureSupported, so readers see false or 0 until each probe finishes. Failures mostly log and
 * return a neutral value such as false, null, empty, 0 or -1 instead of throwing.
 */
package zenravik.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Range;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.pc.HwPCManagerEx;

import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.util.UtilTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CastUtils
{
	/**
	 * Uppercase hex digit table indexed by a nibble value from 0 to 15, used by bytesToHex.
	 */
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Cache for config.properties, filled on the first getLearnMoreLink call and reused by later
	 * calls.
	 */
	private static Properties prop = null;

	private static Logger logger = Logger.getInstance();

	/**
	 * These flags are read from system properties once, when the class loads, and are final, so a
	 * property changed later is not seen until the process restarts.
	 */
	public static final boolean isWfdPcMode = HwReflectUtil.getSystemBoolean("msc.config.wfd_pc_mode", false);

	public static final boolean isDesktopMode = HwReflectUtil.getSystemBoolean("msc.config.desktop_mode", false);

	public static final boolean isWelinkCast = HwReflectUtil.getSystemBoolean("msc.config.welink_cast", false);

	/**
	 * The default of phone makes a missing property give false, and the match ignores case.
	 */
	public static final boolean isTablet = HwReflectUtil.getSystemPropertyOrDefault("ro.build.characteristics",
			"phone").equalsIgnoreCase("tablet");

	public static final boolean isCastFeatureEnabled =
			HwReflectUtil.getSystemBoolean("msc.multiscreen.castfeature_enable", false);

	public static final boolean isAppStreamEnabled =
			HwReflectUtil.getSystemBoolean("msc.multiscreen.appstream_enable", false);

	public static final String superDeviceCapability =
			HwReflectUtil.getSystemPropertyOrDefault("msc.super_device.capability_level", "");

	/**
	 * True only when the capability string is non-empty and contains no 0 character anywhere, e.g.
	 * 12 gives true while 10 gives false.
	 */
	public static final boolean isSuperDeviceCapable =
			!TextUtils.isEmpty(superDeviceCapability) && !superDeviceCapability.contains("0");

	/**
	 * A plain substring match, so 12 and 120 both count, while an empty string gives false.
	 */
	public static final boolean isSuperDeviceLevel12 =
			!TextUtils.isEmpty(superDeviceCapability) && superDeviceCapability.contains("12");

	public static final boolean isDcsEnabled =
			HwReflectUtil.getSystemBoolean("msc.multiscreen.castfeature.config.dcs", false);

	/**
	 * special device type
	 */
	private static final int DEVICE_TYPE_TEST = 3;

	private static final int DEVICE_TYPE_VOICEASSIST = 5;

	/**
	 * app PackageName
	 */
	public static final String moviePackageName = GtaPkgNameConstant.GTA_PACKAGE_NAME_MOVIE;

	public static final String videoPlayerPackageName = "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".hwvplayer";

	public static final String musicPackageName = GtaPkgNameConstant.GTA_PACKAGE_NAME_MUSIC;

	public static final String healthPackageName = GtaPkgNameConstant.GTA_PACKAGE_NAME_HEALTH;

	static
	{
		HwReflectUtil.getSystemPropertyOrDefault("ro.build.product", "");
	}

	/**
	 * Read once at class load and compared by isSpecialDeviceType against DEVICE_TYPE_TEST and
	 * DEVICE_TYPE_VOICEASSIST.
	 */
	private static final int deviceType = HwReflectUtil.getLogSystemUserType();

	/**
	 * Written by setAsyncCastMode and resetAsyncCastMode and read by isAsyncCastMode; it starts as
	 * false.
	 */
	private static boolean asyncCastMode = false; // sync cast mode

	// set when the HEVC encoder supports the vendor-deprecated-slice-num feature
	public static volatile boolean hevcSliceSupported = false;

	/**
	 * This field and the two resolution fields are written by the startCapabilityProbe thread, and
	 * volatile makes the written values visible to other threads; they keep false or 0 until the
	 * probe sets them.
	 */
	public static volatile boolean isH265EncoderSupported = false;

	/**
	 * After the probe this holds the largest encoder side length in pixels, or -1 if the lookup
	 * failed.
	 */
	public static volatile int maxAvcResolution = 0;

	public static volatile int maxHevcResolution = 0;

	// define AVC MIME type
	private static String avcMimeType = "video/avc";

	// define HEVC MIME type
	private static String hevcMimeType = "video/hevc";

	public static boolean isIpv4Address(String ipAddress)
	{
		if (TextUtils.isEmpty(ipAddress))
		{
			return false;
		}
		String expectIpv4Address =
				"^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
		Pattern pattern = Pattern.compile(expectIpv4Address);
		Matcher matcher = pattern.matcher(ipAddress);
		return matcher.find();
	}

	/**
	 * check whether the desktop explorer is installed as a system app
	 *
	 * @param context context information
	 * @return boolean
	 */
	public static boolean isDesktopExplorerInstalled(Context context)
	{
		if (context == null)
		{
			logger.warn("UtilMethod", "isSystemAppExist() get null context.");
			return false;
		}

		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null)
		{
			logger.warn("UtilMethod", "isSystemAppExist() get null pkgManager.");
			return false;
		}
		try
		{
			// Flags 0 asks for no extra data, and a NameNotFoundException means the package is
			// absent.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.hihonor.desktop.explorer", 0);
			if (applicationInfo == null)
			{
				logger.warn("UtilMethod", " appInfo is null.");
				return false;
			}
			// A package that is installed but not flagged as a system app still gives false.
			boolean isSystemAppExist = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			logger.info("UtilMethod", "isSystemAppExist: appInfo is : " + applicationInfo.toString()
					+ " and is isSystemAppExist is \uff1a" + isSystemAppExist);
			return isSystemAppExist;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			logger.warn("UtilMethod", "com.hihonor.desktop.explorer package is not exist of NameNotFoundException.");
			return false;
		}
		catch (Exception e)
		{
			logger.warn("UtilMethod", "com.hihonor.desktop.explorer package is not exist.");
			return false;
		}
	}

	public static boolean isDeviceListActivityForeground(Context context)
	{
		if ((context == null) || TextUtils.isEmpty("com.hihonor.android.zenravik.player.DeviceListActivity"))
		{
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try
		{
			// Asks only for the most recent task, whose top activity is compared by full class
			// name with the device list activity.
			List<ActivityManager.RunningTaskInfo> activities = activityManager.getRunningTasks(1);
			if ((activities == null) || (activities.size() == 0))
			{
				return false;
			}
			return activities.get(0).topActivity.getClassName().equals(
					"com.hihonor.android.zenravik" + "." + "player.DeviceListActivity");
		}
		catch (SecurityException e)
		{
			// The exception is logged and the method falls through to false.
			logger.error("UtilMethod", "ERROR : SecurityException");
		}
		return false;
	}

	/**
	 * the method used to release MediaCodec
	 */
	public static void releaseCodec(MediaCodec mediaCodec)
	{
		logger.debug("UtilMethod", "releaseMediaCodec in");

		try
		{
			// Only IllegalStateException is caught. The probes call this straight after
			// getCodecInfo and keep using that info once the codec is released.
			mediaCodec.release();
		}
		catch (IllegalStateException e)
		{
			logger.error("UtilMethod", "ERROR : releaseMediaCodec IllegalStateException : " + e.toString());
		}

		logger.debug("UtilMethod", "releaseMediaCodec out");
	}

	/**
	 * reset async cast mode
	 */
	public static void resetAsyncCastMode()
	{
		logger.info("UtilMethod", "resetAsynCastMode");
		asyncCastMode = false;
	}

	/**
	 * get asynCastMode
	 *
	 * @return the asynCastMode
	 */
	public static boolean isAsyncCastMode()
	{
		return asyncCastMode;
	}

	/**
	 * convert bytes to hex string
	 *
	 * @param rawBytes rawBytes
	 * @return hexString
	 */
	public static String bytesToHex(byte[] rawBytes)
	{
		// Null and empty arrays return "". Otherwise each byte becomes two uppercase hex
		// characters, high nibble first. Example: {0x3C, 0x0A} gives "3C0A".
		if (rawBytes == null || rawBytes.length == 0)
		{
			return "";
		}
		int len = rawBytes.length;
		char[] buffer = new char[len * 2];

		for (int i = 0; i < len; i++)
		{
			// Masking with 0xff turns a negative byte into 0 to 255, so both table indexes stay in
			// range; e.g. -1 becomes 255 and yields FF.
			int bit = rawBytes[i] & 0xff;
			buffer[2 * i] = DIGITS[bit >>> 4];
			buffer[2 * i + 1] = DIGITS[bit & 0xf];
		}
		return new String(buffer);
	}

	/**
	 * the method used to convert byte array to int
	 *
	 * @param src byte array to be converted
	 * @return if succeed, it will return expected int value, else 0
	 */
	public static int bytesToInt(byte[] src)
	{
		// Fewer than four bytes returns 0, which callers cannot tell apart from an encoded zero;
		// bytes past index 3 are ignored.
		if (src.length <= 3)
		{
			logger.error("UtilMethod", "byteArrayToInt, byte array is illegal");
			return 0;
		}
		// Big-endian, with src[0] as the high byte; e.g. {0x00, 0x00, 0x01, 0x02} gives 258, and
		// four 0xFF bytes give -1.
		return (int) ((long) (((src[3] & 0xFF)) | ((src[2] & 0xFF) << 8) | ((src[1] & 0xFF) << 16)
				| ((src[0] & 0xFF) << 24)));
	}

	/**
	 * set asynCastMode
	 *
	 * @param casting cast source type
	 */
	public static void setAsyncCastMode(int casting)
	{
		logger.info("UtilMethod", "setAsynCastMode");
		// Source type 1002 asks the PC manager for its current mode, and every other value reads
		// the mscw.pc.projection.mode property with false as the default.
		if (1002 == casting)
		{
			asyncCastMode = HwPCManagerEx.isAsynCastMode();
		}
		else
		{
			asyncCastMode = SystemPropertiesEx.getBoolean("mscw.pc.projection.mode", false);
		}
		logger.info("UtilMethod", "setAsynCastMode out: " + asyncCastMode);
	}

	/**
	 * get current app displayName
	 *
	 * @param packageName packageName
	 * @return displayName
	 */
	public static String getDisplayAppName(String packageName)
	{

		if (TextUtils.isEmpty(packageName))
		{
			// A null or empty package name falls back to the fixed app label.
			return "zenraVik";
		}

		String newPackageName = packageName;
		// gallery package is multiscreen ,covert to photos
		if (packageName.equals("com.hihonor.gallery.multiscreen.MultiScreen"))
		{
			// The gallery multiscreen component is mapped to the photos package, so the name shown
			// is the photos app name.
			newPackageName = "com.hihonor.photos";
		}

		return UtilTools.getSimpleName(newPackageName);
	}

	/**
	 * the method return the value from the given intent parameter
	 */
	public static boolean getBooleanExtraSafe(Intent intent, String name, boolean defaultValue)
	{
		// Starting from the default means that a null intent or a BadParcelableException while
		// unparcelling the extras both return defaultValue; the int and String readers below
		// follow the same pattern, with null as the String default.
		boolean hasExtra = defaultValue;
		try
		{
			if (Objects.nonNull(intent))
			{
				hasExtra = intent.getBooleanExtra(name, defaultValue);
			}
		}
		catch (BadParcelableException exception)
		{
			logger.debug("UtilMethod", "catch a BadParcelableException");
		}
		return hasExtra;
	}

	/**
	 * get device Name
	 *
	 * @param context application`s context
	 * @return device name
	 */
	public static String getDeviceName(Context context)
	{
		// The name falls back in order: the global unified_device_name setting, then the marketing
		// name property, then the product model property, and finally Generic Device.
		if (context == null)
		{
			logger.error("UtilMethod", "getDeviceName, context is null");
			return "Generic Device";
		}

		// The unified_device_name content can be null
		String name = Settings.Global.getString(context.getContentResolver(), "unified_device_name");
		if (TextUtils.isEmpty(name))
		{
			name = HwReflectUtil.getSystemProperty("ro.config.marketing_name");
		}
		// The ro.config.marketing_name content can be null
		return TextUtils.isEmpty(name) ? HwReflectUtil.getSystemPropertyOrDefault("ro.product.model", "Generic Device")
				: name;
	}

	/**
	 * get phone display rotation
	 *
	 * @param context current context
	 * @return display rotation
	 */
	public static int getDisplayRotation(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Returns one of the Surface rotation constants, 0 to 3, for the default display; context
		// must not be null.
		return windowManager.getDefaultDisplay().getRotation();
	}

	/**
	 * get intent extra safe
	 *
	 * @param intent intent
	 * @param name extra name
	 * @param defaultValue default value
	 * @return given intent extra, if has not got, return default value
	 */
	public static int getIntExtraSafe(Intent intent, String name, int defaultValue)
	{
		int retValue = defaultValue;
		try
		{
			if (Objects.nonNull(intent))
			{
				retValue = intent.getIntExtra(name, defaultValue);
			}
		}
		catch (BadParcelableException exception)
		{
			logger.debug("UtilMethod", "getIntExtra catch a BadParcelableException");
		}

		return retValue;
	}

	/**
	 * get connect info from intent
	 *
	 * @param connectInfo intent carrying the connect info
	 * @return parcelable
	 */
	public static Parcelable getConnectInfo(Intent connectInfo)
	{
		try
		{
			if (connectInfo != null)
			{
				// The result is null for a null intent, a missing extra, or a
				// BadParcelableException.
				return connectInfo.getParcelableExtra("com.hihonor.zenravik.extra.EXTRA_CONNECT_INFO");
			}
		}
		catch (BadParcelableException exception)
		{
			logger.debug("UtilMethod", "getParcelable catch a BadParcelableException");
		}
		return null;
	}

	/**
	 * mask device id
	 *
	 * @param deviceId device id
	 * @return mask device id
	 */
	public static String maskDeviceId(String deviceId)
	{
		if (TextUtils.isEmpty(deviceId) || deviceId.length() < 5)
		{
			return deviceId;
		}

		// Keeps the first five and the last five characters around seven asterisks, e.g.
		// ABCDE12345XY becomes ABCDE*******345XY; ids shorter than five characters come back
		// unmasked.
		return deviceId.substring(0, 5) + "*******" + deviceId.substring(deviceId.length() - 5);
	}

	/**
	 * get learn more link
	 *
	 * @param context context
	 */
	public static String getLearnMoreLink(Context context)
	{
		// The static cache is copied into a local, so the rest of the method works on a single
		// reference.
		Properties properties = prop;
		if (properties == null)
		{
			properties = new Properties();
			InputStream inputStream = null;

			try
			{
				inputStream = context.getAssets().open("config.properties");
				properties.load(inputStream);
			}
			catch (IOException e)
			{
				// A failed load still leaves an empty Properties object, which is cached below, so
				// later calls return the empty default without trying the asset again.
				logger.error("UtilMethod", "getProperties failed. " + e.getLocalizedMessage());
			}

			// Closing runs after the catch, so the stream is released even when loading fails.
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("UtilMethod", "close config.properties failed. " + e.getLocalizedMessage());
				}
			}

			prop = properties;
		}

		return properties.getProperty("learnMoreLink", "");
	}

	public static DisplayMetrics getRealDisplayMetrics(Context context)
	{
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null)
		{
			logger.error("UtilMethod", "window manager is null");
			// A missing window manager yields fresh metrics whose sizes are all zero.
			return new DisplayMetrics();
		}
		// getRealMetrics reports the full physical display size, including the areas used by
		// system bars.
		windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
		return realDisplayMetrics;
	}

	public static Rect getWindowBounds(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null)
		{
			logger.error("UtilMethod", "window manager is null");
			return new Rect();
		}

		// getCurrentWindowMetrics requires API level 30 or later; a null window manager or null
		// metrics gives an empty Rect.
		WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
		if (windowMetrics == null)
		{
			return new Rect();
		}

		return windowMetrics.getBounds();
	}

	/**
	 * get connected device ip address
	 *
	 * @param socket connect message socket
	 * @return ip address
	 */
	public static String getRemoteIp(Socket socket)
	{
		String remoteIP = null;

		// A null or unconnected socket gives null, and so do a non-IP socket address and an
		// unresolved address whose getAddress is null.
		if (socket == null || !socket.isConnected())
		{
			logger.error("UtilMethod", "ERROR : getRemoteIp with illegal socket");
			return null;
		}

		SocketAddress remoteAddr = socket.getRemoteSocketAddress();

		if (remoteAddr == null || !(remoteAddr instanceof InetSocketAddress))
		{
			logger.debug("UtilMethod", "ERROR:Not an internet protocol socket.");
			return remoteIP;
		}

		InetSocketAddress inetSocketAddr = (InetSocketAddress) remoteAddr;

		InetAddress inetAddress = inetSocketAddr.getAddress();
		if (inetAddress instanceof Inet4Address)
		{
			logger.debug("UtilMethod", "getRemoteIp, we got an Inet4Address");
			remoteIP = ((Inet4Address) inetAddress).getHostAddress();
		}
		else if (inetAddress instanceof Inet6Address)
		{
			logger.debug("UtilMethod", "getRemoteIp, we got an Inet6Address");
			remoteIP = ((Inet6Address) inetAddress).getHostAddress();
		}
		else
		{
			logger.debug("UtilMethod", "ERROR: Not an IP address.");
		}

		return remoteIP;

	}

	/**
	 * get intent extra
	 *
	 * @param intent intent
	 * @param name extra name
	 * @return extra value
	 */
	public static String getStringExtraSafe(Intent intent, String name)
	{
		String retValue = null;
		try
		{
			if (Objects.nonNull(intent))
			{
				retValue = intent.getStringExtra(name);
			}
		}
		catch (BadParcelableException exception)
		{
			logger.debug("UtilMethod", "catch a BadParcelableException");
		}

		return retValue;
	}

	/**
	 * get the max supported resolution size
	 */
	public static int getMaxEncoderResolution(boolean isHevc)
	{
		logger.debug("UtilMethod", "getSupportedMaxResolutionSize in");
		String mimeType = avcMimeType;
		if (isHevc)
		{
			mimeType = hevcMimeType;
		}

		// -1 tells callers such as startCapabilityProbe that the lookup failed.
		int sideLengthMax = -1;
		MediaCodec mediaCodec;
		try
		{
			mediaCodec = MediaCodec.createEncoderByType(mimeType);

			// The codec info is taken before release, and capabilities are read from it
			// afterwards, so the encoder instance is held only briefly.
			MediaCodecInfo mediaCodecInfo = mediaCodec.getCodecInfo();
			// release MediaCodec in a speedy way
			releaseCodec(mediaCodec);
			MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
			if (capabilities == null)
			{
				logger.error("UtilMethod", "ERROR : getSupportedMaxResolutionSize, but capabilities is null");
				return -1;
			}

			MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
			if (videoCapabilities != null)
			{
				Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
				Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();
				logger.debug("UtilMethod", "getSupportedMaxResolutionSize, supported Heights: " + supportedHeights
						+ ", supported Widths: " + supportedWidths);
				// Takes the largest upper bound over both axes; e.g. widths up to 4096 and heights
				// up to 2304 give 4096. The result is a side length, not a pixel count.
				sideLengthMax = Math.max(supportedHeights.getUpper(), supportedWidths.getUpper());
			}
			else
			{
				return sideLengthMax;
			}
		}
		catch (IOException | IllegalStateException | IllegalArgumentException e)
		{
			logger.error("UtilMethod", "ERROR : getSupportedMaxResolutionSize Exception : " + e.toString());
			return -1;
		}
		LogMessages.infoConcatInt("getSupportedMaxResolutionSize out, sideLengthMax is ", sideLengthMax, logger,
				"UtilMethod");
		return sideLengthMax;
	}

	public static boolean isSpecialDeviceType()
	{
		return (deviceType == DEVICE_TYPE_TEST || deviceType == DEVICE_TYPE_VOICEASSIST);
	}

	/**
	 * judge whether the music app for dlna exists
	 *
	 * @return true if exist, others is false
	 */
	public static boolean hasMusic4DlnaApp(Context context)
	{
		if (context == null)
		{
			logger.error("UtilMethod", "hasMusic4DLNA context is null.");
			return false;
		}
		boolean hasMusicApp = false;
		boolean isSystemApp = false;
		PackageManager packageManager = context.getPackageManager();
		String packageName = musicPackageName;
		if (TextUtils.isEmpty(packageName))
		{
			logger.error("UtilMethod", "hasMusic4DLNA packageName is null.");
			return false;
		}

		try
		{
			PackageInfo packageInfo =
					packageManager.getPackageInfo(packageName, 0);
			// Any lookup failure leaves isSystemApp false.
			isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		}
		catch (Exception e)
		{
			logger.error("UtilMethod", "hasMusic4DLNA exception");
		}

		// The package must be both available and flagged as a system app.
		if (PackageManagerEx.isPackageAvailable(packageManager, packageName) && isSystemApp)
		{
			hasMusicApp = true;
		}
		LogMessages.infoConcatBool("hasMusic4DLNA has:", hasMusicApp, logger, "UtilMethod");
		return hasMusicApp;
	}

	public static byte[] hexToBytes(String hexValue)
	{
		if (TextUtils.isEmpty(hexValue))
		{
			return new byte[0];
		}

		// The length is halved by integer division, so a trailing odd character is ignored; e.g.
		// 0AFF gives {0x0A, -1}, and 0AF gives {0x0A}.
		byte[] temp = new byte[hexValue.length() / 2];

		try
		{
			for (int i = 0; i < temp.length; i++)
			{
				temp[i] = Integer.valueOf(hexValue.substring(2 * i, 2 * i + 2), 16).byteValue();
			}
		}
		catch (NumberFormatException e)
		{
			// A single non-hex pair discards all partial output and returns an empty array.
			logger.error("UtilMethod", "ERROR : Integer.valueOf exception ");
			return new byte[0];
		}
		return temp;
	}

	public static String hexToAscii(String hexStr)
	{
		// Unlike hexToBytes, an odd length is rejected here.
		if (TextUtils.isEmpty(hexStr) || hexStr.length() % 2 != 0)
		{
			logger.error("UtilMethod", "hexToASCII failed, hexStr is null or its length is not even");
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int strLength = hexStr.length();
		try
		{
			for (int i = 0; i < strLength - 1; i = i + 2)
			{
				// Each pair becomes one char with a code from 0 to 255; e.g. 4869 gives Hi. Codes
				// above 127 map to single Latin-1 characters, not decoded UTF-8.
				builder.append((char) (Integer.parseInt(hexStr.substring(i, i + 2), 16)));
			}
		}
		catch (NumberFormatException e)
		{
			logger.error("UtilMethod", "ERROR :  parseInt NumberFormatException");
			return "";
		}
		return builder.toString();
	}

	public static void startCapabilityProbe()
	{
		// Each call starts a new thread. The four probes run one after another on it, and each
		// field is published as soon as its own probe ends.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				isH265EncoderSupported = checkH265EncoderSupport();
				maxAvcResolution = getMaxEncoderResolution(false);
				maxHevcResolution = getMaxEncoderResolution(true);
				hevcSliceSupported = isFeatureSupported(hevcMimeType);
			}
		}).start();

	}

	/**
	 * the method used to convert int to byte array
	 *
	 * @param src int value to be converted
	 * @return the four bytes of the value, most significant first
	 */
	public static byte[] intToBytes(int src)
	{
		// The inverse of bytesToInt: 258 gives {0, 0, 1, 2}, and -1 gives four 0xFF bytes.
		byte[] intBytes = new byte[] {(byte) ((src >> 24) & 0xFF), (byte) ((src >> 16) & 0xFF),
				(byte) ((src >> 8) & 0xFF), (byte) (src & 0xFF)};
		return intBytes;
	}

	/**
	 * check whether the connected wifi is the employee network
	 *
	 * @param context context
	 * @return true if the ssid matches the employee network
	 */
	public static boolean isEmployeeWifi(Context context)
	{
		WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		if (wifiInfo == null)
		{
			logger.debug("UtilMethod", "wifiInfo is null");
			return false;
		}
		// The platform wraps a UTF-8 SSID in double quotes, so the quotes are stripped before the
		// case-insensitive match against the fixed network name.
		return "Honor-Employee".equalsIgnoreCase(wifiInfo.getSSID().replace("\"", ""));
	}

	/**
	 * Check whether the encoder for the given mime type supports the
	 * vendor-deprecated-slice-num feature.
	 *
	 * @param mimeType mime type
	 * @return is feature supported
	 */
	public static boolean isFeatureSupported(String mimeType)
	{
		logger.info("UtilMethod", "isFeatureSupported in , MimeType is " + mimeType
				+ ", Feature is vendor-deprecated-slice-num");

		MediaCodec mediaCodec;
		try
		{
			// Creating the encoder by type picks the default encoder for that MIME type; failing
			// to create it, or any of the caught exceptions, gives false.
			mediaCodec = MediaCodec.createEncoderByType(mimeType);

			MediaCodecInfo mediaCodecInfo = mediaCodec.getCodecInfo();
			// release MediaCodec in a speedy way
			releaseCodec(mediaCodec);
			MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
			if (capabilities == null)
			{
				logger.error("UtilMethod", "ERROR : isFeatureSupported in, but capabilities is null");
				return false;
			}

			boolean result = capabilities.isFeatureSupported("vendor-deprecated-slice-num");
			logger.info("UtilMethod", "isFeatureSupported out, return " + result);
			return result;
		}
		catch (IOException | IllegalStateException | IllegalArgumentException e)
		{
			logger.error("UtilMethod", "ERROR : isFeatureSupported Exception " + e.toString());
			logger.info("UtilMethod", "isFeatureSupported out, return false");
			return false;
		}
	}

	public static boolean checkH265EncoderSupport()
	{
		logger.info("UtilMethod", "isH265EncoderSupport in");
		// The English locale keeps lowercasing independent of the device language.
		Locale locale = Locale.ENGLISH;
		MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
		MediaCodecInfo[] mediaCodecInfos = mediaCodecList.getCodecInfos();
		for (MediaCodecInfo codecInfo : mediaCodecInfos)
		{
			String codecName = codecInfo.getName();
			// Returns on the first hardware-accelerated encoder whose name contains hevc, so
			// software HEVC encoders do not count. Detection relies on the codec name, not on the
			// types it lists.
			if (codecInfo.isEncoder() && codecName.toLowerCase(locale).contains("hevc")
					&& codecInfo.isHardwareAccelerated())
			{
				logger.info("UtilMethod", "isH265EncoderSupport out, return true");
				return true;
			}
		}
		logger.info("UtilMethod", "isH265EncoderSupport out, return false");
		return false;
	}
}
