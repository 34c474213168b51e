// Stand-in for the support library's AlertDialog, under the name the app calls; hands on to
// android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b_2 {

    /** The builder: a(title), b(message), a(text, listener) positive button, b() creates. */
    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 a(String title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(String message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 a(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog b() {
            return builder.create();
        }
    }
}
