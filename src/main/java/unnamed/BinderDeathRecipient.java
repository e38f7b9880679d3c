package unnamed;

/**
 * Forgets the anchor service when its process dies, so the next call binds again.
 */
public class BinderDeathRecipient implements android.os.IBinder.DeathRecipient {
    @Override
    public void binderDied() {
        SdkManager.anchorService = null;
    }
}
