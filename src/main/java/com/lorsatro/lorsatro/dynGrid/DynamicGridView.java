/*
 * A GridView that, once put into edit mode at a position, takes over touch handling and moves the
 * held item through the adapter's list as the finger crosses cells. Each move is reported to the
 * drag listener with old and new positions, and lifting or cancelling reports a drop. It expects a
 * CheeseDynamicAdapter and both listeners set before a drag starts.
 */
package com.lorsatro.lorsatro.dynGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

// In edit mode the picked photo moves to each cell the finger passes over, until it is lifted.
public class DynamicGridView extends GridView {

    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private OnDropListener dropListener;
    private OnDragListener dragListener;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast means only a CheeseDynamicAdapter is accepted; any other ListAdapter throws
        // ClassCastException here.
        setNumColumns(((CheeseDynamicAdapter) adapter).columnCount);
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * dragListener must already be set, since it is called straight away.
     */
    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        dragListener.onDragStarted(position);
    }

    /**
     * Clears both flags without calling the drop listener. The finger-up path in onTouchEvent
     * clears only dragPosition, so editMode stays true until this runs.
     */
    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside a drag, touches behave as in a normal GridView; during a drag every event is
        // consumed.
        if (dragPosition == INVALID_POSITION) return super.onTouchEvent(event);

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION && position != dragPosition) {
                CheeseDynamicAdapter adapter = (CheeseDynamicAdapter) getAdapter();
                // Remove-then-insert shifts the cells in between: items [a, b, c] dragged from 0
                // to 2 become [b, c] and then [b, c, a].
                adapter.items.add(position, adapter.items.remove(dragPosition));
                adapter.notifyDataSetChanged();
                dragListener.onDragPositionsChanged(dragPosition, position);
                // The next move is measured from the slot the item now sits in.
                dragPosition = position;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Cleared before the callback, so later touches fall back to normal grid handling.
            dragPosition = INVALID_POSITION;
            dropListener.onActionDrop();
        }
        return true;
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
