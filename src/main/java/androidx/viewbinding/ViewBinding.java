package androidx.viewbinding;

import android.view.View;

/**
 * The one-method type of the view-binding runtime, which Maven Central does not serve; the relocated data-binding
 * library's ViewDataBinding implements it.
 */
public interface ViewBinding {
    View getRoot();
}
