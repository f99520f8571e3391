/*
 * Reads configuration files packaged in the app's assets, falling back to a fixed default asset
 * name when the requested name is not listed at the assets root. loadAssetProperties parses a
 * properties file into a String map, and readAssetConfig returns a whole text file as one string.
 * Both return null when any step fails. isBlank is a small null-or-whitespace test.
 */
package com.ixdevel.mwsdk.internal;

import android.content.Context;

import com.ixdevel.mwsdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class AssetConfig {
    /**
     * 读取assets目录下的配置文件，文件不存在时读取默认配置文件，读取失败返回null
     */
    public static Map<String, String> loadAssetProperties(Context context,
                                                          String propretyName) {
        Map<String, String> assetPropertiesMap = null;
        try {
            Properties pro = new Properties();
            boolean isExists = false;
            // Only the root of assets is listed, so a name that includes a subdirectory never
            // matches and always falls back to the default file.
            String[] files = context.getAssets().list("");
            for (String file : files) {
                if (file.equals(propretyName)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                propretyName = "ch_developer_config.properties";
            }
            LogUtil.debugLog("propretyName developer_config : " + propretyName);
            // If the default file is also absent, open throws and the catch below returns null
            // rather than an empty map.
            InputStream is = context.getAssets().open(propretyName);
            try {
                pro.load(is);
            } finally {
                is.close();
            }
            assetPropertiesMap = new HashMap<String, String>();
            Iterator<Map.Entry<Object, Object>> entryIterator = pro.entrySet()
                    .iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<Object, Object> entry = entryIterator.next();
                // Keys and values are trimmed, so the containsKey check only matters when two keys
                // become equal after trimming; then the first one the iterator yields is kept.
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!assetPropertiesMap.containsKey(key)) {
                    assetPropertiesMap.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.errorLog("请检查chmwsdk-V***.jar中是否包含assets/developer_config.properties文件");
            e.printStackTrace();
            // Any failure, even one after the map was created, yields null, so callers can tell a
            // failed read from an empty file.
            assetPropertiesMap = null;
        }
        return assetPropertiesMap;
    }

    /**
     *
     * 读取assets路径文件
     */
    public static String readAssetConfig(Context context,
                                         String propretyName) {
        String content = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;

        try {
            boolean isExists = false;
            // The lookup works as in loadAssetProperties, but the fallback here is the plugin XML
            // file.
            String[] files = context.getAssets().list("");
            for (String file : files) {
                if (file.equals(propretyName)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                propretyName = "ch_plugin_config.xml";
            }
            LogUtil.debugLog("propretyName plugin_config : " + propretyName);
            streamReader = new InputStreamReader(context.getAssets()
                    .open(propretyName));
            reader = new BufferedReader(streamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so each line is joined with a '\n' again.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            // A file containing "a\r\nb" comes back as "a\nb\n"; an empty file gives an empty
            // string, not null.
            content = sb.toString();

        } catch (Exception e) {
            // On failure content stays null, and the finally block still closes whichever readers
            // were created.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the BufferedReader also closes streamReader; this close covers the case
            // where streamReader was created but the BufferedReader was not.
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * True for null, "" and whitespace-only strings such as " \t".
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
