// Stand-in for the obfuscated ad progress view: a plain framework ProgressBar.
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;

public class AdvancedProgressBar extends ProgressBar {
    public AdvancedProgressBar(Context context) {
        super(context);
    }
}
