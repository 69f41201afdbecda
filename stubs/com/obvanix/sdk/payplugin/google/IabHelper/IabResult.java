// Stand-in for the Play in-app billing v3 helper (TrivialDrive util classes) and the IAB v3 service behind it,
// which Google has shut down: setup reports billing unavailable and nothing is ever paid.
package com.obvanix.sdk.payplugin.google.IabHelper;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Unlike the real IabResult, a blank message stays blank here.
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
