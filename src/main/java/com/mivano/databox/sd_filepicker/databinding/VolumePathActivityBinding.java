/*
 * Binds the volume-path screen's layout: a back button, a select-all button, a toolbar title and
 * row, a swipe-refresh container and one file-picker list of root paths. inflate builds the tree
 * from R.layout.volume_path_activity and calls bind, which resolves six children in order and
 * takes the root as the ConstraintLayout field. Any unresolved child makes bind throw with that
 * child's resource name, so callers get either a complete binding or an exception.
 */
package com.mivano.databox.sd_filepicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivano.databox.sd_filepicker.R;

import me.renranex.filepicker.widget.RecyclerViewFilePicker;

public final class VolumePathActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnGoBackFilePicker;

  @NonNull
  public final Button btnSelectedAllFilePicker;

  /**
   * Filled with the root view itself, so it and rootView are the same object.
   */
  @NonNull
  public final ConstraintLayout clFileBrowserFilePicker;

  @NonNull
  public final RelativeLayout llToolBarFilePicker;

  /**
   * Unlike the file picker screen, the list here is found under rv_list_root_path, and there is no
   * separate navigation list or confirm button.
   */
  @NonNull
  public final RecyclerViewFilePicker rvListRootPath;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvToolbarTitleFilePicker;

  private VolumePathActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnGoBackFilePicker, @NonNull Button btnSelectedAllFilePicker,
      @NonNull ConstraintLayout clFileBrowserFilePicker,
      @NonNull RelativeLayout llToolBarFilePicker, @NonNull RecyclerViewFilePicker rvListRootPath,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvToolbarTitleFilePicker) {
    this.rootView = rootView;
    this.btnGoBackFilePicker = btnGoBackFilePicker;
    this.btnSelectedAllFilePicker = btnSelectedAllFilePicker;
    this.clFileBrowserFilePicker = clFileBrowserFilePicker;
    this.llToolBarFilePicker = llToolBarFilePicker;
    this.rvListRootPath = rvListRootPath;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvToolbarTitleFilePicker = tvToolbarTitleFilePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumePathActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VolumePathActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent only lends layout params; a true attachToParent
    // needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.volume_path_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumePathActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Leaving this block by break means the child whose ID was last written to id is missing. A
    // normal return from inside it means all six were found.
    missingId: {
      id = R.id.btn_go_back_file_picker;
      ImageButton btnGoBackFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (btnGoBackFilePicker == null) {
        break missingId;
      }

      id = R.id.btn_selected_all_file_picker;
      Button btnSelectedAllFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectedAllFilePicker == null) {
        break missingId;
      }

      // The root cannot be found by findChildViewById, which looks only below the root, so it is
      // cast directly. A root of another type throws ClassCastException here.
      ConstraintLayout clFileBrowserFilePicker = (ConstraintLayout) rootView;

      id = R.id.ll_tool_bar_file_picker;
      RelativeLayout llToolBarFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (llToolBarFilePicker == null) {
        break missingId;
      }

      id = R.id.rv_list_root_path;
      RecyclerViewFilePicker rvListRootPath = ViewBindings.findChildViewById(rootView, id);
      if (rvListRootPath == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_toolbar_title_file_picker;
      TextView tvToolbarTitleFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitleFilePicker == null) {
        break missingId;
      }

      return new VolumePathActivityBinding((ConstraintLayout) rootView, btnGoBackFilePicker,
          btnSelectedAllFilePicker, clFileBrowserFilePicker, llToolBarFilePicker, rvListRootPath,
          swipeRefreshLayout, tvToolbarTitleFilePicker);
    }
    // Reached only through a break. The integer ID becomes its readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
