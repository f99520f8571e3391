/*
 * Single-method contract for a unit of work that is started by calling execute.
 */
package com.ixdevel.mwsdk.internal.biz;

public interface ActiveTask {

    void execute();
}
