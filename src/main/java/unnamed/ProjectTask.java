package unnamed;

import com.telsatix.toolconnect.ToolConnectApplication;

/**
 * One request to the project database, run on the save thread: its answer (null when the work
 * fails) goes back to the sender as a message of the request's code.
 */
public abstract class ProjectTask implements Runnable {
    public final UnlockedSaveHandler owner;
    public final int code;

    public ProjectTask(UnlockedSaveHandler owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    public abstract Object work(ProjectDatabaseHelper helper) throws Exception;

    @Override
    public void run() {
        Object result = null;
        try {
            result = work(new ProjectDatabaseHelper(ToolConnectApplication.sharedContext));
        } catch (Exception e) {
            Logger.error("BleDbState", "Exception ", e);
        }
        UnlockedSaveHandler.getListener(owner).deliver(code, result);
    }
}
