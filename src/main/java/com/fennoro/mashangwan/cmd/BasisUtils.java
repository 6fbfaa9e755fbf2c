/*
 * Static helpers for the command layer: string checks with regular expressions, dotted version
 * comparison, hex dumps of byte buffers, a timestamp in seconds, a centered short toast, a numeric
 * network-type code and the device id. The methods share no state; CompareVersion checks each
 * version segment with IsNumeric before parsing it.
 */
package com.fennoro.mashangwan.cmd;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoro.util.Network;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasisUtils
{
    /**
     * The pattern must match the whole string and allows zero digits, so an empty string counts as
     * numeric.
     */
    public static boolean IsNumeric(String str)
    {
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);

        return m.matches();
    }

    /**
     * Null or empty input gives false; otherwise the whole string must be 11 digits, e.g.
     * "13812345678" passes and "12812345678" fails.
     */
    public static boolean isMobileNO(String mobiles)
    {
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

        if (TextUtils.isEmpty(mobiles))
        {
            return false;
        } else
        {
            return mobiles.matches(telRegex);
        }

    }

    /**
     * True when sevVer is newer than localVer, comparing dot-separated segments as integers from
     * the left; a null on either side gives false.
     */
    public static boolean CompareVersion(String localVer, String sevVer)
    {
        boolean result = false;

        if((sevVer != null) && (localVer != null))
        {
            String [] lVer = localVer.split("\\.");
            String [] sVer = sevVer.split("\\.");

            // Only the shared leading segments are compared, e.g. local "1.2" against server
            // "1.10" compares 2 with 10 and returns true.
            int min = lVer.length > sVer.length ? sVer.length : lVer.length;
            int i= 0;
            for (i=0; i< min ; i++)
            {
                // A non-digit segment in either version ends the check with false.
                if(IsNumeric(lVer[i]) && IsNumeric(sVer[i]))
                {
                    String str = String.format("sev:%d local:%d", Integer.valueOf(sVer[i]), Integer.valueOf(lVer[i]));
                    Log.v("version", str );

                    if(Integer.valueOf(sVer[i]) > Integer.valueOf(lVer[i]))
                    {
                        result = true;
                        break;
                    }
                    else if(Integer.valueOf(sVer[i]) < Integer.valueOf(lVer[i]))
                    {
                        // The first lower server segment decides at once, so later segments are
                        // never read.
                        return false;
                    }
                }
                else
                {
                    return false;
                }

            }

            // An equal prefix with more server segments counts as newer: local "1.2" against
            // server "1.2.0" gives true, while the reverse gives false.
            if((sVer.length > lVer.length) && (result == false))
            {
                result = true;
            }

        }

        return result;
    }
    /**
     * Each byte becomes two lowercase hex digits after a space, so {0x0A, 0xFF} gives " 0a ff";
     * the 0xFF mask keeps negative bytes from turning into eight digits, and an empty buffer gives
     * "".
     */
    public static String byte2hex(byte[] buffer) {
        String h = "";

        for (int i = 0; i < buffer.length; i++) {
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            h = h + " " + temp;
        }

        return h;

    }

    public static long GetCurTime()
    {
        // Integer division truncates the milliseconds to whole seconds.
        return System.currentTimeMillis()/1000;
    }

    public static void showMsg(Context context, String strMsg)
    {
        Toast toast = Toast.makeText(context, strMsg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.show();
    }

    public static boolean IsValidString(String s)
    {
        boolean ret = false;

        if(s != null)
        {
            // The \s* branch already covers tab, CR and LF, so every whitespace character is
            // stripped and the string is valid only if something else remains.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(s);
            String dest = m.replaceAll("");
            if(dest.length() > 0)
            {
                ret = true;
            }
        }

        return ret;

    }

    /**
     * Maps the string from Network.getNetTypeStr to 0 for wifi, 2, 3 or 4 for 2G, 3G or 4G, and 1
     * for any other value.
     */
    public static int GainNetStatus(Context context)
    {
        int status = 3;
        String strNetType = Network.getNetTypeStr(context);

        switch (strNetType)
        {
            case "wifi":
                status = 0;
                break;
            case "2G":
                status = 2;
                break;
            case "3G":
                status = 3;
                break;
            case "4G":
                status = 4;
                break;
            default:
                status = 1;
                break;
        }

        return status;
    }

    public static String GetImei(Context context)
    {
        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
        String imei= telephonyManager.getDeviceId();
        return  imei;
    }
}
