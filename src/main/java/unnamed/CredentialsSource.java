package unnamed;

import com.telsatix.toolconnect.oneconnect.AWSCustomCredentialProvider;

/**
 * The credentials of the signed-in session, for clients built outside OneConnectApiManager.
 */
public class CredentialsSource {
    public final AccountRepository session;

    public CredentialsSource(AccountRepository session) {
        this.session = session;
    }

    /**
     * The same provider until the session's credentials change.
     */
    public AWSCustomCredentialProvider getCredentialProvider() {
        return AWSCustomCredentialProvider.getCachedProvider(session);
    }
}
