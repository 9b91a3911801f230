// Stand-in for the Tapsell Plus ad SDK: why an ad network failed.
package ir.tapsell.plus.model;

public class AdNetworkError {
    private final String errorMessage;

    public AdNetworkError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
