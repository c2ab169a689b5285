/*
 * Draggable dialog that sends taps to the manager's ad-open path and each drag offset to the
 * manager, which saves it so the next show restores that position.
 */
package app.ad.support;

import android.content.Context;

import ui.dialog.DraggableDialog;

class CrossingDragDialog extends DraggableDialog {
    final CrossingVideoManager manager;

    CrossingDragDialog(CrossingVideoManager manager, Context context, int theme) {
        super(context, theme);
        this.manager = manager;
    }

    @Override
    public void onTap() {
        manager.onAdClicked();
    }

    @Override
    public void onOffsetChanged(int x, int y) {
        manager.saveDragPosition(x, y);
    }
}
