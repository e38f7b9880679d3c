/*
 * On each click, checks whether the clicked view is identical to controller field o, s or w. If it
 * is, and that view's paired field (q, u or y) is non-null, it sends a fresh copy of that message.
 * Whatever matched, it then always sends message code 1 with field b through R_2.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertController;

public class ButtonClickListener implements View.OnClickListener {
    public final AlertController controller;

    public ButtonClickListener(AlertController ac) {
        this.controller = ac;
    }

    @Override
    public void onClick(View v) {
        Message m = null;
        if (v == this.controller.o && this.controller.q != null) {
            m = Message.obtain(this.controller.q);
        } else if (v == this.controller.s && this.controller.u != null) {
            m = Message.obtain(this.controller.u);
        } else if (v == this.controller.w && this.controller.y != null) {
            m = Message.obtain(this.controller.y);
        }
        if (m != null) {
            m.sendToTarget();
        }
        this.controller.R_2.obtainMessage(1, this.controller.b).sendToTarget();
    }
}
