package unnamed;

import android.content.Context;

/**
 * The alert store with the context it was made for, as injected into HomeActivity.
 */
public class RepositoryHelper implements ConfigRepository {
    public final Context context;
    public final Repository repository;

    public RepositoryHelper(Context context, Repository repository) {
        this.context = context;
        this.repository = repository;
    }
}
