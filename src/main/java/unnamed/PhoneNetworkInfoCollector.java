package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Map;

public final class PhoneNetworkInfoCollector extends InfoCollector
{
    public PhoneNetworkInfoCollector(Context context)
    {
        super(context);
    }

    @Override
    public final void collect(Map<String, Object> map)
    {
        if(AppConfig.relaxedCheck != 1)
            return;
        try {
            String s1 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                s1 = (new StringBuilder()).append("").append(((TelephonyManager)appContext.getSystemService("phone")).getPhoneType()).toString();
            }
            map.put("101061001", s1);
            String s2 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                 s2 = (new StringBuilder()).append("").append(((TelephonyManager)appContext.getSystemService("phone")).getSimState()).toString();
            }
            map.put("101061002", s2);
            String s3 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                s3 = ((TelephonyManager)appContext.getSystemService("phone")).getNetworkCountryIso();
            }
            map.put("101061003", s3);
            String s4 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                 if(!TextUtils.isEmpty(((TelephonyManager)appContext.getSystemService("phone")).getSimSerialNumber())){
                    s4 = "1";
                 }else{
                    s4 = "0";
                 }
            }
            map.put("101061004", s4);
            String networkType = "";
            if(hasPermission("android.permission.ACCESS_NETWORK_STATE")){
                NetworkInfo networkinfo = ((ConnectivityManager)appContext.getSystemService("connectivity")).getActiveNetworkInfo();
                if(networkinfo != null && networkinfo.getType() == 1){
                    networkType = "1";
                }else{
                    networkType = "0";
                }
            }
            map.put("101063001", networkType);
            String s5 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s5 = ((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getSSID();
            }
            map.put("101063002", s5);
            String s6 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s6 = ((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getBSSID();
             }
            map.put("101063003", s6);
            String s7 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s7 = ((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getHiddenSSID() ? "1" : "0";
             }
            map.put("101063004", s7);
            String s8 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s8 = String.valueOf(ipToString(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getIpAddress()));
             }
            map.put("101063005", s8);
            String s9 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s9 = String.valueOf(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getMacAddress());
            }
            map.put("101063006", s9);
            String s10 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s10 = String.valueOf(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getRssi());
                 }
            map.put("101063007", s10);
            String s11 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s11 = String.valueOf(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getLinkSpeed());
            }
            map.put("101063008", s11);
            String s12 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                WifiInfo connectioninfo = ((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
                if(Build.VERSION.SDK_INT >= 21){
                    s12 = String.valueOf(connectioninfo.getFrequency());
                }
            }

            map.put("101063009", s12);
            String s13 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s13 = String.valueOf(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getNetworkId());
             }

            map.put("101063010", s13);
            String s14 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s14 = String.valueOf(ipToString(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getDhcpInfo().gateway));
            }
            map.put("101063011", s14);
            String s15 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s15 = String.valueOf(ipToString(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getDhcpInfo().netmask));
            }
            map.put("101063012", s15);
            String s16 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                s16 = String.valueOf(((WifiManager)appContext.getApplicationContext().getSystemService("wifi")).getDhcpInfo().leaseDuration);
             }
            map.put("101063013", s16);
            String s17 = "";
            if(hasPermission("android.permission.ACCESS_WIFI_STATE")){
                WifiManager wifimanager = (WifiManager)appContext.getApplicationContext().getSystemService("wifi");
                 if(Build.VERSION.SDK_INT >= 21 && wifimanager.is5GHzBandSupported()){
                  s17 = "1";
                }else{
                  s17 = "0";
                 }


            }
            map.put("101063014", s17);
            String s18 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                 s18 = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 21)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 21)).toString();
            }
            map.put("101061007", s18);

            String s19 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
                s19 = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 21)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 21)).toString();
            }
             map.put("101061008", s19);


            String s20 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){
               s20 = (new StringBuilder()).append(TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 21)).append("_").append(TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 21)).toString();
            }
            map.put("101061009", s20);

            String s21 = "";
            if(hasPermission("android.permission.READ_PHONE_STATE")){

                String substring1 = TelephonyHelper.invokeTelephonyMethod(appContext, 0, 1, StringDecoder.decode(""), 21);
                String substring2 = TelephonyHelper.invokeTelephonyMethod(appContext, 1, 1, StringDecoder.decode(""), 21);

                s21 = ((TextUtils.isEmpty(substring1) ? "0" : substring1)+"_"+(TextUtils.isEmpty(substring2)? "0" : substring2));

              }
            map.put("101061010", s21);


        } catch (Throwable throwable1) {
            CollectorLogger.logError(throwable1);
       }


    }
}
