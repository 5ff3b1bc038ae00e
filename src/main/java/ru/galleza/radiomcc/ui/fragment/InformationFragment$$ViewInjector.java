/*
 * Binds the information screen's text, its donation note and two tab headers to an
 * InformationFragment and connects their clicks. Both headers share onTabClick, which tells them
 * apart by the view it receives. reset nulls the four fields.
 */
package ru.galleza.radiomcc.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.galleza.radiomcc.R;

public class InformationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.galleza.radiomcc.ui.fragment.InformationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_info, "field 'text'");
    target.text = (android.widget.TextView) view;
    // title is both a field and a click target. It passes the clicked view so onTabClick can
    // switch on that view's id.
    view = finder.findRequiredView(source, R.id.title_text, "field 'title' and method 'onTabClick'");
    target.title = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTabClick(p0);
        }
      });
    // The donation note opens its page through onDonationClick, which takes no view.
    view = finder.findRequiredView(source, R.id.text_donation, "field 'donation' and method 'onDonationClick'");
    target.donation = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDonationClick();
        }
      });
    // Uses the same handler as title, and the id of p0 decides which tab becomes active.
    view = finder.findRequiredView(source, R.id.title_donation, "field 'titleDonation' and method 'onTabClick'");
    target.titleDonation = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTabClick(p0);
        }
      });
  }
  /**
   * Nulls all four bound views so the fragment keeps no references after its view is torn down.
   */
  public static void reset(ru.galleza.radiomcc.ui.fragment.InformationFragment target) {
    target.text = null;
    target.title = null;
    target.donation = null;
    target.titleDonation = null;
  }
}
