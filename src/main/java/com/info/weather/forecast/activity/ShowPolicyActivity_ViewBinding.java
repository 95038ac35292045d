/*
 * Connects ShowPolicyActivity to its views. The constructor finds tv_more_info and button_got_it
 * in source, stores the text view in the activity's field and routes each click to onMore or
 * onGotIt. DebouncingOnClickListener drops a repeat click that arrives right after another. unbind
 * releases the references and may run only once; a second call throws IllegalStateException.
 */
package com.info.weather.forecast.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.info.weather.forecast.R;

public class ShowPolicyActivity_ViewBinding implements Unbinder {
  private ShowPolicyActivity target;

  private View viewMoreInfo;

  private View viewGotIt;

  public ShowPolicyActivity_ViewBinding(final ShowPolicyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the message names the field and method
    // that need it.
    view = Utils.findRequiredView(source, R.id.tv_more_info, "field 'tvMoreInfo' and method 'onMore'");
    target.tvMoreInfo = Utils.castView(view, R.id.tv_more_info, "field 'tvMoreInfo'", TextView.class);
    viewMoreInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_got_it, "method 'onGotIt'");
    viewGotIt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotIt();
      }
    });
  }

  @Override
  public void unbind() {
    ShowPolicyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMoreInfo = null;

    viewMoreInfo.setOnClickListener(null);
    viewMoreInfo = null;
    viewGotIt.setOnClickListener(null);
    viewGotIt = null;
  }
}
