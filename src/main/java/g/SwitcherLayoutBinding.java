/*
 * Binds the switcher_layout tree: a RelativeLayout root whose webPage and buttons children are
 * bound through AppBarWebBinding and ButtonPanelBinding, plus a ViewSwitcher. The inflate
 * overloads build that layout and call bind, and the nested bindings are exposed as fields so
 * callers reach inner views through them.
 */
package g;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitcherLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarWebBinding webPage;

  @NonNull
  public final ButtonPanelBinding buttons;

  @NonNull
  public final ViewSwitcher switcher;

  private SwitcherLayoutBinding(@NonNull RelativeLayout rootView, @NonNull AppBarWebBinding webPage,
      @NonNull ButtonPanelBinding buttons, @NonNull ViewSwitcher switcher) {
    this.rootView = rootView;
    this.webPage = webPage;
    this.buttons = buttons;
    this.switcher = switcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitcherLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.webPage;
      // webPage is found as a plain View because its inner views are bound by
      // AppBarWebBinding.bind, which throws its own NullPointerException naming the inner view if
      // one is missing, before buttons or switcher are checked.
      View webPage = ViewBindings.findChildViewById(rootView, id);
      if (webPage == null) {
        break missingId;
      }
      AppBarWebBinding binding_webPage = AppBarWebBinding.bind(webPage);

      id = R.id.buttons;
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }
      ButtonPanelBinding binding_buttons = ButtonPanelBinding.bind(buttons);

      id = R.id.switcher;
      // The switcher is checked last, so a missing switcher is reported only after both nested
      // bindings succeed.
      ViewSwitcher switcher = ViewBindings.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      return new SwitcherLayoutBinding((RelativeLayout) rootView, binding_webPage, binding_buttons,
          switcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SwitcherLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitcherLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below rather than by the inflater; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.switcher_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
