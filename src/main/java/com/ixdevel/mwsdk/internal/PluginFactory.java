/*
 * Reads the SDK's asset configuration and builds plugins from it by reflection. loadPluginConfig
 * parses a per-channel plugin XML into two registries held by the singleton: a map from type 1 or
 * 2 to one class name, and an ordered list of type-3 data plugins. createPlugin and
 * createDataPlugins then instantiate those classes through a constructor that takes an Activity,
 * passing CHPlatform's context. The config must therefore be loaded first, or nothing is created.
 * getSDKParams picks a properties file by the same channel rule. loadNewSourceInfo and
 * loadSourceInfo both fill InternalConfig's SourceInfo: the first from a channel string stored in
 * the APK, the second from an XML asset.
 */
package com.ixdevel.mwsdk.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.SourceInfo;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.weldeno.channel.ChannelInfoWalle;
import com.weldeno.channel.ChannelReaderWalle;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The registries use Integer-keyed collections rather than SparseArray, and this annotation
 * silences that lint warning.
 */
@SuppressLint("UseSparseArrays")
public class PluginFactory {
    /**
     * Created lazily on the first getInstance call and then kept for the rest of the process.
     */
    private static PluginFactory instance;
    // 插件配置信息，key为插件类型，value是插件class name
    private Map<Integer, String> pluginTypes = new HashMap<>();
    /**
     * Type-3 entries in the order they appear in the XML. Loading the config twice appends
     * duplicates here, whereas the map simply overwrites its entries.
     */
    private List<PluginConfig> dataPlugins = new ArrayList<>();


    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (null == instance)
            instance = new PluginFactory();
        return instance;
    }

    private boolean hasPluginType(int type) {
        return pluginTypes.containsKey(type);
    }

    private String getPluginClassName(int type) {
        // Returns null for an unknown type. createPlugin checks hasPluginType first, so it never
        // passes null to Class.forName.
        return pluginTypes.containsKey(type) ? pluginTypes.get(type) : null;
    }

    /**
     * 读取开发者配置参数
     *
     * @return SDKParams
     */
    public SDKParams getSDKParams(Context context, String channelId) {
        // An empty argument falls back to the channel id saved in preferences. If that is empty
        // too, the unsuffixed file is used. For example, channel "12" reads
        // ch_developer_config_12.properties, and no channel reads ch_developer_config.properties.
        if (TextUtils.isEmpty(channelId)) {
            channelId = PreferenceUtil.getChannelId(context);
        }
        LogUtil.debugLog("getSDKParams : " + channelId);
        Map<String, String> metas;
        if (TextUtils.isEmpty(channelId)) {
            metas = AssetConfig.loadAssetProperties(context, "ch_developer_config.properties");
        } else {
            metas = AssetConfig.loadAssetProperties(context, String.format("ch_developer_config_%s.properties", channelId));
        }
        return new SDKParams(metas);
    }

    /**
     * Returns null when the type is not configured, or when loading the class, finding its
     * Activity constructor or constructing it fails. Every exception is printed and swallowed.
     */
    public Object createPlugin(int type) {
        Object plugin = null;
        try {
            Class<?> clazz;
            if (!hasPluginType(type)) {
                LogUtil.errorLog("PluginFactory", "The config is not support plugin type:" + type);
                return plugin;
            }
            clazz = Class.forName(getPluginClassName(type));
            plugin = clazz.getDeclaredConstructor(Activity.class).newInstance(CHPlatform.getInstance().getContext());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plugin;
    }

    /**
     * The type argument is used only in the log message; all stored data plugins are built in list
     * order. If any one of them fails, the loop stops and the plugins already built are still
     * returned.
     */
    public List<Object> createDataPlugins(int type) {
        List<Object> list = new ArrayList<>();
        try {
            if (dataPlugins.size() > 0) {
                for (PluginConfig pluginConfig : dataPlugins) {
                    // 遇到非数据插件即停止加载
                    if (pluginConfig.getType() != 3) {
                        return list;
                    }
                    LogUtil.debugLog("Now load data plugin ,name : " + pluginConfig.getClassName());
                    list.add(Class.forName(pluginConfig.getClassName()).getDeclaredConstructor(Activity.class).newInstance(CHPlatform.getInstance().getContext()));
                }
            } else {
                LogUtil.errorLog("PluginFactory", "The config is not support plugin type:" + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 读取插件配置信息
     */
    public void loadPluginConfig(Context context, String channelId) {
        // Uses the same channel fallback and file-suffix rule as getSDKParams.
        if (TextUtils.isEmpty(channelId)) {
            channelId = PreferenceUtil.getChannelId(context);
        }
        LogUtil.debugLog("loadPluginInfo : " + channelId);

        String xmlContent;
        if (TextUtils.isEmpty(channelId)) {
            xmlContent = AssetConfig.readAssetConfig(context, "ch_plugin_config.xml");
        } else {
            xmlContent = AssetConfig.readAssetConfig(context, String.format("ch_plugin_config_%s.xml", channelId));
        }

        // A missing asset leaves both registries as they were.
        if (xmlContent == null) {
            LogUtil.errorLog("PluginFactory", "fail to load plugin_config.xml");
            return;
        }
        StringReader sr = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            sr = new StringReader(xmlContent);
            xmlPullParser.setInput(sr);
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String element = xmlPullParser.getName();
                        if ("plugin".equals(element)) {
                            // Attributes are read by position, not by name: the first must be the
                            // class name and the second the numeric type. A non-numeric type
                            // throws NumberFormatException out of this method, because only parser
                            // and IO exceptions are caught.
                            String pluginClassName = xmlPullParser.getAttributeValue(0);
                            int pluginType = Integer.parseInt(xmlPullParser.getAttributeValue(1));
                            // 1、2 为单实例插件，3 为数据插件
                            if (pluginType == IUser.PLUGIN_TYPE || pluginType == IPay.PLUGIN_TYPE) {
                                // A later entry with the same type replaces the earlier one. Types
                                // other than 1, 2 and 3 are logged below but not stored.
                                pluginTypes.put(pluginType, pluginClassName);
                            } else if (pluginType == 3) {
                                dataPlugins.add(new PluginConfig(pluginType, pluginClassName));
                            }
                            LogUtil.debugLog("PluginFactory", "Curr Supported Plugin: " + pluginType + "; name:" + pluginClassName);
                        }
                        break;
                    default:
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新的读取channel的方式。
     */
    public void loadNewSourceInfo(Context context) {
        String apkPath = null;
        try {
            // sourceDir is the path of the installed APK file, from which ChannelReaderWalle reads
            // the channel string.
            apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (Exception e) {
            LogUtil.e(e, "PluginFactory", "loadNewSourceInfo getApplicationInfo");
        }
        if (TextUtils.isEmpty(apkPath)) {
            LogUtil.e("PluginFactory", "loadNewSourceInfo apkPath null");
            return;
        }
        String channel = null;
        try {
            ChannelInfoWalle apkChannelInfo = ChannelReaderWalle.get(new File(apkPath));
            if (apkChannelInfo != null) {
                String apkChannel = apkChannelInfo.getChannel();
                if (!TextUtils.isEmpty(apkChannel)) {
                    channel = apkChannel;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e, "PluginFactory", "loadNewSourceInfo ChannelReaderWalle get");
        }
        LogUtil.d("PluginFactory", "loadNewSourceInfo getChannel", channel);
        if (!TextUtils.isEmpty(channel)) {
            try {
                // The channel must have exactly three '&'-separated parts: user id, source id and
                // sub-version. For example, "100&25&1.2" gives userId 100, sourceId 25 and version
                // 1.2f. Any other count is ignored, and a parse failure is logged; in both cases
                // InternalConfig is left unchanged.
                String[] channelInfo = channel.split("&");
                if (channelInfo != null && channelInfo.length == 3) {
                    SourceInfo info = new SourceInfo();
                    info.setUserId(Integer.parseInt(channelInfo[0]));//用户标识
                    info.setSourceId(Integer.parseInt(channelInfo[1]));//渠道标识
                    info.setVersion(Float.parseFloat(channelInfo[2]));//渠道子版本号
                    InternalConfig.getInstance().setSourceInfo(info);
                }
            } catch (Exception e) {
                LogUtil.e(e, "loadNewSourceInfo readChannelInfo");
            }
        }
    }

    /**
     * 从assets/IxdeVelSDK/SourceInfo.xml读取渠道信息。
     */
    public void loadSourceInfo(Context context) {
        // Unlike loadNewSourceInfo, any failure here, including a missing asset or a non-numeric
        // value, is rethrown as a RuntimeException. Unknown elements are skipped, and a missing
        // UserID, SourceID or Version leaves that field as new SourceInfo() set it.
        SourceInfo sourceInfo = new SourceInfo();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("IxdeVelSDK/SourceInfo.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, "UTF-8");

            int eventType = xpp.getEventType();
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    String node = xpp.getName();
                    if (node.equals("UserID")) {
                        int userID = Integer.valueOf(readElementText(xpp));
                        sourceInfo.setUserId(userID);
                    } else if (node.equals("SourceID")) {
                        String sourceId = readElementText(xpp);
                        sourceInfo.setSourceId(Integer.valueOf(sourceId));
                    } else if (node.equals("Version")) {
                        float version = Float.valueOf(readElementText(xpp));
                        sourceInfo.setVersion(version);
                    }
                }
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                eventType = xpp.next();
            }
            // The SourceInfo is stored only after the whole document has parsed without error.
            InternalConfig.getInstance().setSourceInfo(sourceInfo);
        } catch (Exception e) {
            throw new RuntimeException("检查 assets/IxdeVelSDK/SourceInfo.xml 是否存在!");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * nextText normally leaves the parser on the element's END_TAG. The nextTag call runs only if
     * it did not, so the outer loop's next() then moves past the closing tag.
     */
    private static String readElementText(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String result = xpp.nextText();
        if (xpp.getEventType() != XmlPullParser.END_TAG)
            xpp.nextTag();
        return result;
    }
}
