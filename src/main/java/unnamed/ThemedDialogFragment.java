package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.DialogFragment;

public class ThemedDialogFragment extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new ThemedDialog(getContext(), getTheme());
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  @Override
  public void setupDialog(Dialog dialog, int style) {
    ThemedDialog themedDialog;
    // Dialogs of any other type get the base setup only.
    if (dialog instanceof ThemedDialog) {
      themedDialog = (ThemedDialog) dialog;
    } else {
      super.setupDialog(dialog, style);
      return;
    }

    // Style 3 also makes the window unfocusable and untouchable, then falls through. Styles 3, 2
    // and 1 all request feature 1; any other style changes nothing here.
    switch (style) {
      case 3:
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // falls through
      case 2:
      case 1:
        themedDialog.dispatchMenuKey(1);
    }
  }
}
