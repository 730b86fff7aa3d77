// Stand-in for the InMobi SDK (com.inmobi): the outcome of an ad request.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        AD_ACTIVE, NO_FILL, REQUEST_TIMED_OUT, REPETITIVE_LOAD, EARLY_REFRESH_REQUEST, GDPR_COMPLIANCE_ENFORCED
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return statusCode.name();
    }
}
