/*
 * Centres a new progress wheel in the container and shows the container until hide is called.
 */
package com.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A progress wheel shown in the middle of the given container until hide() is called.
 */
public class LoadingIndicator
{
    private final RelativeLayout container;

    public LoadingIndicator(RelativeLayout container)
    {
        this.container = container;
        // Each new indicator adds another wheel, and hide only hides the container while the wheel
        // stays in it.
        ProgressBar progress = new ProgressBar(container.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(progress, params);
        container.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        container.setVisibility(View.GONE);
    }
}
