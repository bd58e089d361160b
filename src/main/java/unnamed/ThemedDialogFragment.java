package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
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

    // STYLE_NO_INPUT also makes the window unfocusable and untouchable, then falls through.
    // STYLE_NO_INPUT, STYLE_NO_FRAME and STYLE_NO_TITLE all request FEATURE_NO_TITLE; any other
    // style changes nothing here.
    switch (style) {
      case STYLE_NO_INPUT:
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // falls through
      case STYLE_NO_FRAME:
      case STYLE_NO_TITLE:
        themedDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
  }
}
