// Stand-in for the in-app billing helper's result (see IabHelper): a response code, 0 for success.
package net.caltalor.iab.util;

public class IabResult {
    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
