/*
 * Binds the terminal_activity_layout view tree to typed fields. inflate builds the layout and
 * passes its root to bind, which looks up the extra-keys container and the terminal view by ID and
 * wraps them together with the root. The binding holds no other state, so callers reach the tree
 * through getRoot and the two public fields. A missing child view makes bind throw, so a partly
 * filled binding is never returned.
 */
package top.melvodor.r2droid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.termux.view.TerminalView;

import top.melvodor.r2droid.R;

public final class TerminalActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout extraKeysContainer;

  @NonNull
  public final TerminalView terminalView;

  private TerminalActivityLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout extraKeysContainer, @NonNull TerminalView terminalView) {
    this.rootView = rootView;
    this.extraKeysContainer = extraKeysContainer;
    this.terminalView = terminalView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TerminalActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TerminalActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root afterwards, so that bind always receives
    // the layout's own root and not the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.terminal_activity_layout, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TerminalActivityLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path, and id still holds the
    // ID that was not found.
    missingId: {
      id = R.id.extra_keys_container;
      LinearLayout extraKeysContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraKeysContainer == null) {
        break missingId;
      }

      id = R.id.terminal_view;
      TerminalView terminalView = ViewBindings.findChildViewById(rootView, id);
      if (terminalView == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout.
      return new TerminalActivityLayoutBinding((LinearLayout) rootView, extraKeysContainer,
          terminalView);
    }
    // Turns the numeric ID into its resource name so the message names the view, for example the
    // terminal_view entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
