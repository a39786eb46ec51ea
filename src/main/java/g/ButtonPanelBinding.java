/*
 * Binds a RelativeLayout root holding a header row, twelve image views, a button row, a frame, a
 * material button, a footer row and a web view, keeping each in a final field. bind checks them
 * one by one in field order and stops at the first that is absent, throwing a NullPointerException
 * with that view's resource name, so no partly filled binding is ever built. Only bind is offered,
 * so the root must already be inflated, as SwitcherLayoutBinding does for its buttons child.
 */
package g;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

public final class ButtonPanelBinding implements ViewBinding {
  /**
   * rootView is private and reached only through getRoot, typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final ImageView icon5;

  @NonNull
  public final ImageView icon6;

  @NonNull
  public final ImageView icon7;

  @NonNull
  public final ImageView icon8;

  @NonNull
  public final ImageView icon9;

  @NonNull
  public final ImageView icon10;

  @NonNull
  public final ImageView icon11;

  @NonNull
  public final ImageView icon12;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final LinearLayout footerRow;

  /**
   * Named webView here but bound from the R.id.panelWebView resource, so layout edits must keep
   * that id.
   */
  @NonNull
  public final WebView webView;

  /**
   * Every argument is stored as given; bind is the only caller and passes each view only after
   * checking it for null.
   */
  private ButtonPanelBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout headerRow,
      @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3,
      @NonNull ImageView icon4, @NonNull ImageView icon5, @NonNull ImageView icon6,
      @NonNull ImageView icon7, @NonNull ImageView icon8, @NonNull ImageView icon9,
      @NonNull ImageView icon10, @NonNull ImageView icon11, @NonNull ImageView icon12,
      @NonNull LinearLayout buttonRow, @NonNull FrameLayout frame,
      @NonNull MaterialButton actionButton, @NonNull LinearLayout footerRow,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.icon5 = icon5;
    this.icon6 = icon6;
    this.icon7 = icon7;
    this.icon8 = icon8;
    this.icon9 = icon9;
    this.icon10 = icon10;
    this.icon11 = icon11;
    this.icon12 = icon12;
    this.buttonRow = buttonRow;
    this.frame = frame;
    this.actionButton = actionButton;
    this.footerRow = footerRow;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout that was passed to bind.
    return rootView;
  }

  @NonNull
  public static ButtonPanelBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup so that, when a break leaves the labelled block, it
    // still holds the id that failed; for example, if icon5 is absent, headerRow and icon1 to
    // icon4 are found first and the message names icon5.
    int id;
    missingId: {
      id = R.id.headerRow;
      // findChildViewById yields null when no matching view exists under rootView, and each check
      // below turns that into a break.
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.icon4;
      ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.icon5;
      ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.icon6;
      ImageView icon6 = ViewBindings.findChildViewById(rootView, id);
      if (icon6 == null) {
        break missingId;
      }

      id = R.id.icon7;
      ImageView icon7 = ViewBindings.findChildViewById(rootView, id);
      if (icon7 == null) {
        break missingId;
      }

      id = R.id.icon8;
      ImageView icon8 = ViewBindings.findChildViewById(rootView, id);
      if (icon8 == null) {
        break missingId;
      }

      id = R.id.icon9;
      ImageView icon9 = ViewBindings.findChildViewById(rootView, id);
      if (icon9 == null) {
        break missingId;
      }

      id = R.id.icon10;
      ImageView icon10 = ViewBindings.findChildViewById(rootView, id);
      if (icon10 == null) {
        break missingId;
      }

      id = R.id.icon11;
      ImageView icon11 = ViewBindings.findChildViewById(rootView, id);
      if (icon11 == null) {
        break missingId;
      }

      id = R.id.icon12;
      ImageView icon12 = ViewBindings.findChildViewById(rootView, id);
      if (icon12 == null) {
        break missingId;
      }

      id = R.id.buttonRow;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.footerRow;
      LinearLayout footerRow = ViewBindings.findChildViewById(rootView, id);
      if (footerRow == null) {
        break missingId;
      }

      id = R.id.panelWebView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the unchecked cast throws
      // ClassCastException for a root that is not a RelativeLayout.
      return new ButtonPanelBinding((RelativeLayout) rootView, headerRow, icon1, icon2, icon3,
          icon4, icon5, icon6, icon7, icon8, icon9, icon10, icon11, icon12, buttonRow, frame,
          actionButton, footerRow, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed text followed by the full resource name, for example ending in
    // id/icon5 when that view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
