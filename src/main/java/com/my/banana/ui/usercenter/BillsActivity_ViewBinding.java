/*
 * Finds work_list in the given view and forwards each item click to BillsActivity.OnItemClick with
 * the row position. unbind drops the stored view reference but leaves the listener on the view.
 */
package com.my.banana.ui.usercenter;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class BillsActivity_ViewBinding implements Unbinder {
  private View workList;

  public BillsActivity_ViewBinding(final BillsActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.work_list, "method 'OnItemClick'");
    workList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.OnItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    workList = null;
  }
}
