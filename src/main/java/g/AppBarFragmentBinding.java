/*
 * Binds the views of the app_bar_fragment layout: bind looks up the app bar, fragment container
 * and toolbar under a RelativeLayout root and keeps them in final fields, and the inflate
 * overloads inflate that layout and then call bind. A missing child aborts binding with a
 * NullPointerException naming its resource.
 */
package g;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  private AppBarFragmentBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull FragmentContainerView fragmentContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarFragmentBinding bind(@NonNull View rootView) {
    // id always holds the id last looked up, so after a break it names the first view that was not
    // found; lookups run in the order appBar, fragmentContainer, toolbar.
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast unchecked, so a root that is not a RelativeLayout fails here with
      // ClassCastException.
      return new AppBarFragmentBinding((RelativeLayout) rootView, appBar, fragmentContainer,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AppBarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; parent only supplies layout parameters, and when
    // attachToParent is true the root is added by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.app_bar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
