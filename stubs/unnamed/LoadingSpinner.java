// Stand-in for the obfuscated loading spinner view: a plain framework ProgressBar.
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;

public class LoadingSpinner extends ProgressBar {
    public LoadingSpinner(Context context) {
        super(context);
    }
}
