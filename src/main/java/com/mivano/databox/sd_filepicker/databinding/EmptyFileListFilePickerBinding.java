/*
 * Binds the empty-list layout to typed fields. inflate builds the view tree from
 * R.layout.empty_file_list_file_picker and hands it to bind, which finds the image and the text
 * view and wraps them together with the root. If either child is absent, bind throws instead of
 * returning a partial binding, so both public fields are non-null once an instance exists.
 */
package com.mivano.databox.sd_filepicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivano.databox.sd_filepicker.R;

public final class EmptyFileListFilePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView roundImage;

  @NonNull
  public final TextView tvEmptyList;

  private EmptyFileListFilePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView roundImage, @NonNull TextView tvEmptyList) {
    this.rootView = rootView;
    this.roundImage = roundImage;
    this.tvEmptyList = tvEmptyList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyFileListFilePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyFileListFilePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the parent only supplies layout params; attaching
    // happens through addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.empty_file_list_file_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyFileListFilePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it holding the first ID not found. For
    // example, if only the text view is missing, id equals R.id.tv_empty_list when the block is
    // left, and the code after the block puts that name in the exception.
    missingId: {
      id = R.id.round_image;
      AppCompatImageView roundImage = ViewBindings.findChildViewById(rootView, id);
      if (roundImage == null) {
        break missingId;
      }

      id = R.id.tv_empty_list;
      TextView tvEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyList == null) {
        break missingId;
      }

      return new EmptyFileListFilePickerBinding((ConstraintLayout) rootView, roundImage,
          tvEmptyList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
