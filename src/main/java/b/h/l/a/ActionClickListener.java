/*
 * Single-method callback that receives an Action, annotated to run on the UI thread.
 */
package b.h.l.a;

import androidx.annotation.UiThread;

@UiThread
public interface ActionClickListener {
    void onAction(Action action);
}
