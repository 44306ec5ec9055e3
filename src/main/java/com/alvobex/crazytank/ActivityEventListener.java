/*
 * Forwards move-listener callbacks to the activity: event -1 selects the prop at position plus
 * one, event -3 uses the prop at the same position, and any other event is ignored.
 */
package com.alvobex.crazytank;

import com.alvobex.base.OnMoveListener;

class ActivityEventListener implements OnMoveListener {
    final CrazyTankActivity activity;

    ActivityEventListener(CrazyTankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionChanged(int position, int event) {
        switch (event) {
        case -1:
            activity.onPropSelected(position + 1);
            break;
        case -3:
            activity.useProp(position);
            break;
        }
    }
}
