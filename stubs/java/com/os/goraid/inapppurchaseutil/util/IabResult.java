// Stand-in for the Play in-app billing helper (it needs the Play Store billing service, absent here): the outcome of a billing call
// (response 0 is success).
package com.os.goraid.inapppurchaseutil.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
