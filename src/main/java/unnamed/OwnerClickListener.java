/*
 * Click handler that disconnects the owner's connection when one exists. With no connection, the
 * click does nothing.
 */
package unnamed;

import android.view.View;

public class OwnerClickListener implements View.OnClickListener{

    public final ConnectionHost owner;

    public OwnerClickListener(ConnectionHost owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.getConnection() != null) {
            owner.disconnect();
        }
    }
}
