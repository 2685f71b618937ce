/*
 * On click, hides the activity's prompt layout and then calls HomePageActivity.finishPrompt for
 * the same activity.
 */
package com.valrerix.assistivetouch.activity;

import android.view.View;

final class HomeHideListener implements View.OnClickListener {

    final HomePageActivity activity;

    HomeHideListener(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.promptLayout.setVisibility(View.GONE);
        HomePageActivity.finishPrompt(this.activity);
    }
}
