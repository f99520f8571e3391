/*
 * One-method callback whose result type each caller defines. PermissionRequester passes a Boolean.
 */
package cn.mibetia.supersdk.open;

public interface SimpleCallback {
    void callback(Object result);
}
