/*
 * Holds the outcome of one payment. The two factories set success together with the error fields.
 * Both order numbers are added afterwards through their setters.
 */
package com.ixdevel.mwsdk;

/**
 * 支付结果. cpOrder is the order id the payment was made for, sdkOrder the channel's order number
 * (only on a channel success).
 */
public class PayResult {

    private boolean success;
    private int errorCode;
    private String errorMsg;
    private String sdkOrder;
    private String cpOrder;

    /**
     * On success errorCode stays 0 and errorMsg stays null, so callers tell the two outcomes apart
     * with isSuccess and not by the code.
     */
    public static PayResult createSuccessResult() {
        PayResult result = new PayResult();
        result.success = true;
        return result;
    }

    public static PayResult createFaileResult(int errorCode, String errorMsg) {
        PayResult result = new PayResult();
        result.success = false;
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getSdkOrder() {
        return sdkOrder;
    }

    public void setSdkOrder(String sdkOrder) {
        this.sdkOrder = sdkOrder;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    @Override
    public String toString() {
        return "PayResult{success=" + success + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg
                + ", sdkOrder=" + sdkOrder + ", cpOrder=" + cpOrder + "}";
    }
}
