/*
 * Base activity that gives subclasses a single reusable progress dialog, activity navigation with
 * an optional choice of two transition animation pairs, and soft-keyboard show/hide.
 */
package com.alvalix.connect.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alvalix.connect.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null means no dialog is showing; showProgressDialog creates it lazily and hideProgressDialog
     * clears it.
     */
    ProgressDialog progressDialog;

    /**
     * Only the first call creates and shows the dialog; later calls update the same dialog, and a
     * null title or message keeps the previous one.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
        }
        if (title != null)
            progressDialog.setTitle(title);
        if (message != null)
            progressDialog.setMessage(message);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgressDialog builds and shows a new dialog.
            progressDialog = null;
        }
    }
    /**
     * Ends the current activity after starting the next one. A transition type of 1 uses the start
     * animations, 2 uses the finish animations, and any other value keeps the default transition.
     */
    public void gotoNextActivity(Class<?> clazz, int transiotionType) {
        Intent gotoIntent = new Intent(this, clazz);
        startActivity(gotoIntent);
        finish();
        if (transiotionType == 1) {
            overridePendingTransition(R.anim.start1, R.anim.start2);
        } else if (transiotionType == 2) {
            overridePendingTransition(R.anim.finish1, R.anim.finish2);
        }
    }

    /**
     * Same as gotoNextActivity but leaves the current activity on the back stack.
     */
    public void gotoNoFinishActivity(Class<?> clazz, int transiotionType) {
        Intent gotoIntent = new Intent(this, clazz);
        startActivity(gotoIntent);

        if (transiotionType == 1)

            overridePendingTransition(R.anim.start1, R.anim.start2);

        else if (transiotionType == 2)

            overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }
    public void showKeyboard(EditText editText, boolean show) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Focus is requested first so the keyboard has a view to attach to, then the cursor
            // moves to the end of the existing text.
            editText.requestFocus();
            mgr.showSoftInput(editText,
                    InputMethodManager.SHOW_IMPLICIT);
            editText.setSelection(editText.getText().toString().length());
        } else {
            mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


}
