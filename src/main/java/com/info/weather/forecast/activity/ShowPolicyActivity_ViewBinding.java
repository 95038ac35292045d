package com.info.weather.forecast.activity;

import O1.b_2;
import O1.c_2;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.info.weather.forecast.R;

public class ShowPolicyActivity_ViewBinding implements Unbinder {
  private ShowPolicyActivity target;

  private View viewMoreInfo;

  private View viewGotIt;

  /**
   * The more-info view is both the bound field and the onMore click target.
   */
  public ShowPolicyActivity_ViewBinding(final ShowPolicyActivity target, View source) {
    this.target = target;

    View view;
    view = c_2.b(source, R.id.tv_more_info, "field 'tvMoreInfo' and method 'onMore'");
    target.tvMoreInfo = c_2.a(view, R.id.tv_more_info, "field 'tvMoreInfo'", TextView.class);
    viewMoreInfo = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.onMore();
      }
    });
    view = c_2.b(source, R.id.button_got_it, "method 'onGotIt'");
    viewGotIt = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.onGotIt();
      }
    });
  }

  /**
   * A second call throws. Listeners are cleared so the views stop referencing the activity.
   */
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
