/*
 * Holds one answer from the referrer client and exposes only its referrer text;
 * ConnectionServiceImpl builds it.
 */
package unnamed;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * What the store's referrer service answered.
 */
public final class RemoteService {

    private final ReferrerDetails details;

    RemoteService(ReferrerDetails details) {
        this.details = details;
    }

    /**
     * @return the referrer text the app was installed with
     */
    public String getReferrer() {
        return details.getInstallReferrer();
    }
}
