/*
 * Binds the file picker screen's layout to typed fields: three buttons, a toolbar title, two
 * recycler views, a swipe-refresh container and the layout wrappers. inflate creates the tree from
 * R.layout.file_picker_activity and passes it to bind, which looks up nine children in a fixed
 * order and builds the binding only if all of them are found. The remaining field is the root
 * itself. A missing child aborts with an exception naming that child's ID, so a finished binding
 * never holds a null field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivano.databox.sd_filepicker.R;

import me.renranex.filepicker.widget.RecyclerViewFilePicker;

public final class FilePickerActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConfirmFilePicker;

  @NonNull
  public final ImageButton btnGoBackFilePicker;

  @NonNull
  public final Button btnSelectedAllFilePicker;

  /**
   * This is the same view object as rootView, because bind fills it with the cast root rather than
   * with a lookup.
   */
  @NonNull
  public final ConstraintLayout clFileBrowserFilePicker;

  @NonNull
  public final RelativeLayout llToolBarFilePicker;

  @NonNull
  public final RelativeLayout rlayout;

  /**
   * The file list uses the library's RecyclerViewFilePicker subclass, so the layout must declare
   * that exact type under rv_list_file_picker.
   */
  @NonNull
  public final RecyclerViewFilePicker rvListFilePicker;

  @NonNull
  public final RecyclerView rvNavFilePicker;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvToolbarTitleFilePicker;

  private FilePickerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnConfirmFilePicker, @NonNull ImageButton btnGoBackFilePicker,
      @NonNull Button btnSelectedAllFilePicker, @NonNull ConstraintLayout clFileBrowserFilePicker,
      @NonNull RelativeLayout llToolBarFilePicker, @NonNull RelativeLayout rlayout,
      @NonNull RecyclerViewFilePicker rvListFilePicker, @NonNull RecyclerView rvNavFilePicker,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvToolbarTitleFilePicker) {
    this.rootView = rootView;
    this.btnConfirmFilePicker = btnConfirmFilePicker;
    this.btnGoBackFilePicker = btnGoBackFilePicker;
    this.btnSelectedAllFilePicker = btnSelectedAllFilePicker;
    this.clFileBrowserFilePicker = clFileBrowserFilePicker;
    this.llToolBarFilePicker = llToolBarFilePicker;
    this.rlayout = rlayout;
    this.rvListFilePicker = rvListFilePicker;
    this.rvNavFilePicker = rvNavFilePicker;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvToolbarTitleFilePicker = tvToolbarTitleFilePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilePickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, leaving the caller to place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilePickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation, so passing true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.file_picker_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilePickerActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Children are looked up in field order, and id is updated before each one. If two are
    // missing, the exception names the earlier one in this order; for example, a layout missing
    // both rlayout and swipe_refresh_layout reports rlayout.
    missingId: {
      id = R.id.btn_confirm_file_picker;
      Button btnConfirmFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmFilePicker == null) {
        break missingId;
      }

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

      // The root carries this field's ID, and findChildViewById searches only beneath the root, so
      // the root itself is used here. A root that is not a ConstraintLayout fails at this cast
      // with ClassCastException instead of the missing-ID exception.
      ConstraintLayout clFileBrowserFilePicker = (ConstraintLayout) rootView;

      id = R.id.ll_tool_bar_file_picker;
      RelativeLayout llToolBarFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (llToolBarFilePicker == null) {
        break missingId;
      }

      id = R.id.rlayout;
      RelativeLayout rlayout = ViewBindings.findChildViewById(rootView, id);
      if (rlayout == null) {
        break missingId;
      }

      id = R.id.rv_list_file_picker;
      RecyclerViewFilePicker rvListFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (rvListFilePicker == null) {
        break missingId;
      }

      id = R.id.rv_nav_file_picker;
      RecyclerView rvNavFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (rvNavFilePicker == null) {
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

      // The root is cast again for the private rootView field. Both ConstraintLayout arguments
      // therefore reference one view.
      return new FilePickerActivityBinding((ConstraintLayout) rootView, btnConfirmFilePicker,
          btnGoBackFilePicker, btnSelectedAllFilePicker, clFileBrowserFilePicker, llToolBarFilePicker,
          rlayout, rvListFilePicker, rvNavFilePicker, swipeRefreshLayout,
          tvToolbarTitleFilePicker);
    }
    // getResourceName turns the integer ID into its full package:type/entry name, so the message
    // points at the exact layout entry that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
