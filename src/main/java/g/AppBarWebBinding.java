/*
 * Binds the app bar, web view and toolbar found under a RelativeLayout root, failing with a
 * NullPointerException that names the first of them, in that order, that is missing. Only a bind
 * entry point is offered, so callers supply an already inflated view, as SwitcherLayoutBinding
 * does for its webPage child.
 */
package g;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final WebView webView;

  @NonNull
  public final Toolbar toolbar;

  private AppBarWebBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull WebView webView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.webView = webView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a RelativeLayout.
      return new AppBarWebBinding((RelativeLayout) rootView, appBar, webView, toolbar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
