/*
 * Process-wide singleton holding SDK session and device state that other classes read and write.
 * It covers channel and developer settings, the login result, user and role data, the order id,
 * device ids and a few flags. setDevelopInfo must run before getAppId or setLifeID, because both
 * read channelInfo, which only setDevelopInfo assigns. clearConfig resets only the login, order,
 * role and user fields and leaves the channel, device and identity values in place.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;
import android.text.TextUtils;

import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.SourceInfo;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.utils.DeviceUtil;
import com.ixdevel.mwsdk.utils.HashUtil;

public class InternalConfig {
    private static InternalConfig config;
    private ChannelInfo channelInfo;
    private String channelUserId;
    private UserExtraData userData;
    private LoginResult loginResult;
    private SDKParams developInfo;
    private String msdkRoleId;
    private SourceInfo mSourceInfo;
    private String msdkOrder;
    private String deviceNo;
    private String OAID;
    private String clipData;

    private String mSsId;
    private String mLifeID;

    private String ChUserName;
    private String ChUserID;

    /**
     * Defaults to three zeros, so getGyroscopeString returns "0.0,0.0,0.0" until a reading is set.
     */
    private float[] gyroscope = new float[]{0, 0, 0};
    private int switchAdault = 0;
    private int isSeaSDK = 0;

    public int getIsSeaSDK() {
        return isSeaSDK;
    }

    public void setIsSeaSDK(int isSeaSDK) {
        this.isSeaSDK = isSeaSDK;
    }

    public int getSwitchAdault()
    {
        return switchAdault;
    }
    public void setSwitchAdault(int switchAdault){
        this.switchAdault = switchAdault;
    }
    public String getOAID(){
        return OAID;
    }
    public void setOAID(String oaid){
        OAID = oaid;
    }
    public String getGyroscopeString() {
        // A null array or one shorter than three gives an empty string; elements past index 2 are
        // ignored.
        if (gyroscope != null && gyroscope.length > 2) {
            return gyroscope[0]+","+gyroscope[1]+","+gyroscope[2];
        } else {
            return "";
        }
    }

    public void setGyroscope(float[] gyroscope) {
        this.gyroscope = gyroscope;
    }

    public String getLifeID() {
        return mLifeID;
    }

    public void setLifeID() {
        // Hashes the app id joined with a timestamp, so each call yields a new id; setDevelopInfo
        // must have set channelInfo first.
        mLifeID = HashUtil.md5(channelInfo.getAppId() + DeviceUtil.getTimestamp());
    }

    public String getClipData() {
        return clipData;
    }

    public void setClipData(Context context) {
        // The context is not read, and clipData is set to the empty string on every call.
        clipData = "";
    }

    public String getSsId() {
        return mSsId;
    }

    public void setSsId(String ssId) {
        this.mSsId = ssId;
    }

    public String getChUserName() {
        return ChUserName;
    }

    public void setChUserName(String chUserName) {
        this.ChUserName = chUserName;
    }

    public String getChUserID() {
        return ChUserID;
    }

    public void setChUserID(String chUserID) {
        this.ChUserID = chUserID;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    private InternalConfig() {
    }

    public SourceInfo getSourceInfo() {
        return mSourceInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.mSourceInfo = sourceInfo;
    }

    public String getMsdkRoleId() {
        return msdkRoleId;
    }

    public void setMsdkRoleId(String roleId) {
        this.msdkRoleId = roleId;
    }

    public String getMsdkOrder() {
        return msdkOrder;
    }

    public void setMsdkOrder(String order) {
        this.msdkOrder = order;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getAppId() {
        return channelInfo.getAppId();
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    public void setDevelopInfo(SDKParams data) {
        developInfo = data;
        // ChannelInfo is derived here from the same SDKParams so the two stay in step.
        channelInfo = ChannelInfo.create(data);
    }

    public void updateUserData(UserExtraData extraData) {
        // An update without a role id keeps the previous one by writing it into the passed object;
        // the stored userData must be non-null when that happens.
        if (TextUtils.isEmpty(extraData.getRoleID())) {
            extraData.setRoleID(userData.getRoleID());
        }
        this.userData = extraData;
    }

    public UserExtraData getUserData() {
        return userData;
    }

    public void setUserData(UserExtraData userData) {
        this.userData = userData;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public String getUserId() {
        // Returns an empty string, not null, when no login result is stored.
        return loginResult == null ? "" : loginResult.sdkUserId;
    }

    /**
     * Created lazily, with a second null check inside the class lock so that concurrent first
     * calls build only one instance.
     */
    public static InternalConfig getInstance() {
        if (config == null) {
            synchronized (InternalConfig.class) {
                if (config == null) {
                    config = new InternalConfig();
                }
            }
        }
        return config;
    }

    /**
     * Goes through getInstance, so calling this first also creates the singleton.
     */
    public static void clearConfig() {
        InternalConfig config = InternalConfig.getInstance();
        config.loginResult = null;
        config.msdkOrder = null;
        config.msdkRoleId = null;
        config.userData = null;
    }
}
