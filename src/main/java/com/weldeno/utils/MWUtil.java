/*
 * Reads a version string from an optional ChannelInfo class by reflection, returning a short
 * negative code when that fails, and holds a process-wide flag set and read through static
 * accessors.
 */
package com.weldeno.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class MWUtil {
    private static boolean isCHMWCall = false;

    public static void setCHMWState(boolean state) {
        isCHMWCall = state;
    }

    /**
     * Each outcome maps to its own code: -001 class missing, -002 field missing, -003 access
     * denied, -004 instantiation failed, -005 any other exception, -010 field not a String.
     */
    public static String getVersion() {
        String returnVersion = "-006";
        try {
            Class<?> channelInfo = Class.forName("com.ixdevel.mwsdk.ChannelInfo");
            Constructor<?> constructor = channelInfo.getDeclaredConstructor();
            constructor.setAccessible(true);
            // version is read as an instance field through get(instance), so an object is needed;
            // setAccessible lets a private no-arg constructor work.
            Object instance = constructor.newInstance();

            Object version;
            Field versionField = channelInfo.getDeclaredField("version");
            if(versionField != null) {
                versionField.setAccessible(true);
                version = versionField.get(instance);
                if (version instanceof String){
                    returnVersion = String.valueOf((String)version);
                } else {
                    returnVersion = "-010";
                }
            } else {
                returnVersion = "-011";
            }

        } catch (ClassNotFoundException e) {
            returnVersion = "-001";
        } catch (NoSuchFieldException e) {//版本号字段找不到
            returnVersion = "-002";
        } catch (IllegalAccessException e) {
            returnVersion = "-003";
        } catch (InstantiationException e) {
            returnVersion = "-004";
        } catch (Exception e) {
            returnVersion = "-005";
        }
        return returnVersion;
    }
    public static boolean isCHMWCall() {
        return isCHMWCall;
    }
}
