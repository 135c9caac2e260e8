/*
 * Carries one string from FragmentsController.notifyResult to each fragment it notifies.
 */
package com.bratavik.cmt.control;

/** FragmentsController分发给Fragment的结果 */
public class Result {

    private String mResult;

    public Result(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
