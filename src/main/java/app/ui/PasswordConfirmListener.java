/*
 * Dialog button handler that reads a password from input. When it is not empty, it starts
 * MainActionTask mode 1 on the activity's executor with token and that password.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import site.sysavex.browser.MainActivity;

public final class PasswordConfirmListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final MainActivity activity;
    public final String token;

    public PasswordConfirmListener(EditText editText, MainActivity mainActivity, String str) {
        this.input = editText;
        this.activity = mainActivity;
        this.token = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MainActivity.DEFAULT_STAGE;
        String string2 = this.input.getText().toString();
        // An empty field only shows a short toast and starts no task.
        if (string2.length() == 0) {
            Toast.makeText(this.activity, "Vui lòng nhập mật khẩu để xác nhận.", 0).show();
            return;
        }
        this.activity.executor.execute(new MainActionTask(this.activity, this.token, string2, 1));
    }
}
