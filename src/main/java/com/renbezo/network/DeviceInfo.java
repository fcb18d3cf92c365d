/*
 * Reads device, network and advertising-ID details through the given Context. The location manager
 * is fetched once in the constructor. Every other service is looked up on each call.
 */
package com.renbezo.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo
{
    private final Context context;
    private LocationManager locationManager;

    public DeviceInfo(Context context)
    {
        this.context = context;
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Hex-encodes the SHA-1 digest two characters per byte. Adding 0x100 makes every byte three
     * hex digits, and dropping the first one zero-pads it. Byte 0x0a gives 266, which is "10a" and
     * becomes "0a"; byte -1 gives 511, which is "1ff" and becomes "ff". A 20-byte digest yields 40
     * characters, and a missing algorithm or encoding yields "".
     */
    private static String sha1Hex(String value)
    {
        String result = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(value.getBytes("UTF-8"));
            byte[] digest = md.digest();
            for(int i = 0; i < digest.length; i++)
            {
                result += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
            }
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when Play services is unavailable or the lookup fails. The Play services call
     * blocks and must not be made on the main thread.
     */
    private AdvertisingIdClient.Info fetchAdvertisingInfo()
    {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        }
        catch(IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
        {}
        return null;
    }

    public boolean isAdTrackingLimited()
    {
        AdvertisingIdClient.Info info = fetchAdvertisingInfo();
        // No advertising info counts as tracking not limited.
        return info != null && info.isLimitAdTrackingEnabled();
    }

    public String getUserAgent()
    {
        return System.getProperty("http.agent");
    }

    public Location getLastLocation()
    {
        Location location = null;
        try
        {
            // Only the GPS provider is read. The result is null with no permission or no fix.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        catch(SecurityException e)
        {}
        return location;
    }

    public String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    public String getCarrierName()
    {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public String getAndroidId()
    {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getHashedAndroidId()
    {
        // The same ID as getAndroidId, passed through sha1Hex.
        return sha1Hex(Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public boolean isNetworkConnected()
    {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi is checked, so a device on mobile data alone reports false.
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public String getLanguage()
    {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
