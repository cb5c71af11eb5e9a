/*
 * Wraps Android's WifiManager for the gateway setup flow: switching Wi-Fi on and off, and listing
 * nearby 2.4 GHz networks. It also builds WifiConfiguration objects for open, WEP and WPA-PSK
 * networks, adds and enables them, and turns a scan result's capability string into a two-digit
 * security code. scanDevices splits networks by whether their SSID contains ssidPrefix, returning
 * either those access points or all the others. buildConfiguration removes any saved network with
 * the same SSID, so the new configuration takes its place once passed to addAndEnableNetwork.
 */
package com.obbetia.zhikong.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于扫描局域网络中的设备
 * 
 */
public class WifiHelper
{

    private WifiManager wifiManager;

    private List<WifiConfiguration> configuredNetworks;

    /**
     * The same list object is cleared and refilled on each scanDevices call and returned to the
     * caller, so a list returned earlier changes on the next scan.
     */
    private ArrayList<ScanResult> scanResults = new ArrayList<ScanResult>();

    /**
     * Matched as a substring anywhere in the SSID, not only at its start.
     */
    private String ssidPrefix = "HomeHubAP";

    private Context context;

    private WifiInfo connectionInfo;

    public WifiHelper(Context context)
    {
        this.context = context;

        // 获取WifiManager
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        connectionInfo = wifiManager.getConnectionInfo();
    }

    public boolean isWifiOn()
    {
        return wifiManager.isWifiEnabled();
    }

    public void enableWifi()
    {
        // 打开wifi
        if (!wifiManager.isWifiEnabled())
        {
            // Wi-Fi is turned on only when it is currently off. setWifiEnabled only requests the
            // change, so isWifiOn can still report false right after this call.
            wifiManager.setWifiEnabled(true);
        }
        else
        {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
            {

            }
        }

    }

    public void disableWifi()
    {
        if (wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
    }

    /**
     * 扫描局域网络中的设备
     */
    public ArrayList<ScanResult> scanDevices(boolean isConfiging)
    {
        // 执行一次新的扫描操作
        wifiManager.startScan();
        // 取得扫描结果
        List<ScanResult> results = wifiManager.getScanResults();
        // 获取已经配置的网络列表
        configuredNetworks = wifiManager.getConfiguredNetworks();

        // startScan only starts a scan, so the results read above can come from an earlier one.
        // The list is emptied here before being refilled.
        scanResults.clear();

        if (results != null)
        {
            Iterator<ScanResult> iterator = results.iterator();
            while (iterator.hasNext())
            {
                ScanResult scanResult = iterator.next();

                // Skips entries with no SSID, and ad-hoc networks marked [IBSS].
                if (scanResult.SSID == null || scanResult.SSID.length() == 0
                        || scanResult.capabilities.contains("[IBSS]")) continue;

                // 去除重复设备
                boolean isDuplicated = false;
                // A network counts as a duplicate only when both SSID and capabilities match, so
                // one name advertised with two security setups is listed twice. The first entry
                // seen is kept.
                for (ScanResult existResult : scanResults)
                {
                    if (existResult.SSID.equals(scanResult.SSID)
                            && existResult.capabilities
                                    .equals(scanResult.capabilities))
                    {
                        isDuplicated = true;
                        break;
                    }
                }
                if (isDuplicated) continue;

                // 区分5G与2.4G
                if (scanResult.frequency > 3000)
                {
                    // Frequency is in MHz, so 5180 is skipped here while 2437 goes on; only 2.4
                    // GHz networks are listed.
                    continue;
                }
                // 配置模块，只显示网络
                if (isConfiging)
                {
                    // In configuration mode only SSIDs containing ssidPrefix are kept, such as
                    // HomeHubAP_01; otherwise only those without it are kept.
                    if (scanResult.SSID.contains(ssidPrefix))
                    {
                        scanResults.add(scanResult);
                    }
                }
                else
                {
                    if (!scanResult.SSID.contains(ssidPrefix))
                    {
                        scanResults.add(scanResult);
                    }
                }
            }
        }
        return scanResults;
    }

    /**
     * A security value of 0 builds an open network, 1 builds WEP and 2 builds WPA-PSK. Any other
     * value returns a configuration with only the quoted SSID and empty bitsets. The SSID is
     * wrapped in double quotes, which is how WifiConfiguration marks a plain-text name.
     */
    public WifiConfiguration buildConfiguration(String ssid, String pass,
            int security)
    {
        // 创建WifiConfiguration
        WifiConfiguration config = new WifiConfiguration();

        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // 设置SSID
        config.SSID = "\"" + ssid + "\"";
        // Any saved network with this SSID is removed now, before the new configuration is added,
        // even if the caller never adds it.
        WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
        if (tempConfig != null)
        {
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        // 0: 无密码
        if (security == 0)
        {
            // Open network: no key management and an empty quoted WEP key, with all listed
            // protocol and cipher bits allowed.
            config.wepKeys[0] = "\"\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedAuthAlgorithms.clear();
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        }
        // 1: WEP
        else if (security == 1)
        {
            // Hidden Network
            config.hiddenSSID = true;

            // Wrapping the key in quotes marks it as an ASCII key rather than hex digits.
            config.wepKeys[0] = "\"" + pass + "\"";
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        // 2: WPA-PSK
        else if (security == 2)
        {
            // Pre-Shared Key
            config.preSharedKey = "\"" + pass + "\"";

            // Hidden Network
            config.hiddenSSID = true;

            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            // Both TKIP and CCMP are allowed as pairwise and group ciphers, so access points using
            // either cipher match.
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    /**
     * Returns the first saved configuration whose SSID equals the quoted form of ssid. It returns
     * null for an empty name, for no saved networks, or when nothing matches; entries with a null
     * or empty SSID are skipped.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid)
    {
        if (TextUtils.isEmpty(ssid))
        {
            return null;
        }

        List<WifiConfiguration> existingConfigs = wifiManager
                .getConfiguredNetworks();
        if (existingConfigs == null || existingConfigs.size() == 0)
        {
            return null;
        }

        for (WifiConfiguration existingConfig : existingConfigs)
        {
            if (null != existingConfig)
            {
                if (!TextUtils.isEmpty(existingConfig.SSID))
                {
                    if (existingConfig.SSID.equals("\"" + ssid + "\""))
                    {
                        return existingConfig;
                    }
                }
            }
        }
        return null;
    }

    public String getCurrentSsid()
    {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getSSID();

        // A null SSID becomes an empty string so callers can compare without a null check.
        return ssid == null ? "" : ssid;
    }

    public int addAndEnableNetwork(WifiConfiguration config)
    {
        // addNetwork returns -1 when it rejects the configuration. The id is returned so the
        // caller can later pass it to removeNetwork.
        int netId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(netId, true);
        LogUtil.logDebug("ZM", "netId:" + netId);
        return netId;
    }

    public boolean removeNetwork(int netId)
    {
        return wifiManager.removeNetwork(netId);
    }

    public boolean reconnect()
    {
        return wifiManager.reconnect();
    }

    /**
     * Within the segment order, the first segment holding EAP or WEP returns at once, EAP as 06
     * and WEP as 01 or 02. Otherwise WPA2 together with another WPA segment gives 05, WPA2 alone
     * gives 04, WPA alone gives 03, and anything else gives 00. For
     * [WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS], splitting on ] gives three segments; WPA2 is found at
     * index 1 and index 0 contains WPA, so the result is 05.
     */
    public String getSecurityCode(String capabilities)
    {
        int code = -1;
        // Wi-Fi Security Type Code:
        // 0x00-OPEN,0x01-WEP-OPEN,0x02-WEP-SHARED,
        // 0x03-WPA,0x04-WPA2,0x05-WPA/WPA2,0x06-802.11x

        String hexCap = "00";
        String[] splitArray = capabilities.split("]");
        if (splitArray != null && splitArray.length != 0)
        {
            for (int i = 0; i < splitArray.length; i++)
            {
                if (splitArray[i].contains("eap")
                        || splitArray[i].contains("EAP"))
                {
                    return "06";
                }
                // OPEN or SHARED is looked up in the whole string, not just this segment, and OPEN
                // is tested first, so a string containing both yields 01. WEP with neither word
                // also yields 01.
                if ((splitArray[i].contains("wep") && capabilities
                        .contains("open"))
                        || (splitArray[i].contains("WEP") && capabilities
                                .contains("OPEN")))
                {
                    return "01";
                }
                if ((splitArray[i].contains("wep") && capabilities
                        .contains("shared"))
                        || (splitArray[i].contains("WEP") && capabilities
                                .contains("SHARED")))
                {
                    return "02";
                }
                if (splitArray[i].contains("wep")
                        || splitArray[i].contains("WEP"))
                {
                    return "01";
                }
                // code keeps the index of the last WPA2 segment, and hexCap stays 04 unless a
                // later check returns something else.
                if (splitArray[i].contains("wpa2")
                        || splitArray[i].contains("WPA2"))
                {
                    hexCap = "04";
                    code = i;
                }
            }

            if (code != -1) // "wpa2"
            {
                for (int i = 0; i < splitArray.length; i++)
                {
                    // Any other segment containing WPA gives 05, including a second WPA2 segment,
                    // since WPA2 text contains WPA. [WPA2-PSK-CCMP][ESS] stays 04.
                    if (code != i
                            && (splitArray[i].contains("wpa") || splitArray[i]
                                    .contains("WPA")))
                    {
                        return "05";
                    }
                }
            }
            else
            {
                // Without WPA2, any WPA segment gives 03, and [ESS] alone falls through to 00.
                for (int i = 0; i < splitArray.length; i++)
                {
                    if (splitArray[i].contains("wpa")
                            || splitArray[i].contains("WPA"))
                    {
                        return "03";
                    }
                }
            }
        }
        return hexCap;
    }
}
