// Stand-in for the swipe-menu list library's SwipeMenuListView (com.baoyz:swipemenulistview): the
// library is not served by any registry reachable here. A ListView whose rows, once a menu
// creator is set, reveal the creator's menu items on a left swipe (a right swipe hides them);
// a tap on an item reports it through OnMenuItemClickListener and closes the menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {
    /** Horizontal travel, in pixels, after which a gesture is a swipe. */
    private static final int SWIPE_THRESHOLD_PX = 40;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    // Not initialised here: ListView's constructor may already call setAdapter (android:entries).
    private ListAdapter appAdapter;
    private ListAdapter observedAdapter;
    private DataSetObserver closeOnChange;
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downRowPosition = INVALID_POSITION;
    private boolean gestureDecided;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        if (appAdapter != null) {
            setAdapter(appAdapter);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(closeOnChange);
            observedAdapter = null;
        }
        appAdapter = adapter;
        openPosition = INVALID_POSITION;
        if (adapter == null || menuCreator == null) {
            super.setAdapter(adapter);
            return;
        }
        if (closeOnChange == null) {
            closeOnChange = new DataSetObserver() {
                @Override
                public void onChanged() {
                    openPosition = INVALID_POSITION;
                }

                @Override
                public void onInvalidated() {
                    openPosition = INVALID_POSITION;
                }
            };
        }
        adapter.registerDataSetObserver(closeOnChange);
        observedAdapter = adapter;
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (observedAdapter == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downRowPosition = rowPositionAt(downX, downY);
                gestureDecided = false;
                swiping = false;
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    return true;
                }
                if (decideSwipe(ev)) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                if (decideSwipe(ev)) {
                    swiping = false;
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return super.dispatchTouchEvent(ev);
            default:
                return swiping || super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Decides, once per gesture, whether it is a horizontal swipe on a row. A swipe cancels what
     * the list and the row had started (so no item click follows), then opens the row's menu
     * (leftwards) or closes it (rightwards).
     */
    private boolean decideSwipe(MotionEvent ev) {
        if (gestureDecided || downRowPosition == INVALID_POSITION) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > SWIPE_THRESHOLD_PX && Math.abs(dy) >= Math.abs(dx)) {
            gestureDecided = true;
            return false;
        }
        if (Math.abs(dx) <= SWIPE_THRESHOLD_PX || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        gestureDecided = true;
        swiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dx < 0) {
            showMenu(downRowPosition);
        } else if (downRowPosition == openPosition) {
            showMenu(INVALID_POSITION);
        }
        return true;
    }

    private int rowPositionAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return INVALID_POSITION;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? ((MenuRow) child).position : INVALID_POSITION;
    }

    /** Opens the menu of the row at the given adapter position and closes every other one. */
    private void showMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                MenuRow row = (MenuRow) child;
                row.setMenuOpen(row.position == openPosition);
            }
        }
    }

    /** One row: the app's row view, and to its right the menu panel, hidden until swiped. */
    private final class MenuRow extends LinearLayout {
        private final SwipeMenu menu;
        private final LinearLayout menuLayout;
        private View content;
        private int position = INVALID_POSITION;

        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            setOrientation(HORIZONTAL);
            setContent(content);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(HORIZONTAL);
            menuLayout.setVisibility(GONE);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                menuLayout.addView(itemView(context, item, i), new LinearLayout.LayoutParams(
                        item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
            }
            addView(menuLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
            addView(view, 0, new LinearLayout.LayoutParams(0, height, 1f));
        }

        void setMenuOpen(boolean open) {
            // The menu appears and vanishes at once through its visibility, and the content
            // narrows to make room, unlike the library, whose row slides sideways with an
            // animation to uncover the menu beside the content.
            menuLayout.setVisibility(open ? VISIBLE : GONE);
        }

        private View itemView(Context context, SwipeMenuItem item, final int index) {
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(VERTICAL);
            panel.setGravity(Gravity.CENTER);
            if (item.getBackground() != null) {
                panel.setBackground(item.getBackground());
            }
            if (item.getIcon() != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(item.getIcon());
                panel.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    title.setTextSize(item.getTitleSize());
                }
                panel.addView(title);
            }
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clicked = position;
                    showMenu(INVALID_POSITION);
                    if (menuItemClickListener != null) {
                        // In this stub the menu is already closed before the listener runs, and
                        // the listener's boolean result is ignored, unlike the library, where
                        // returning true keeps the menu open and only false closes it.
                        menuItemClickListener.onMenuItemClick(clicked, menu, index);
                    }
                }
            };
            // The icon and the title take the click as well, so a click on either is the item's.
            panel.setOnClickListener(click);
            for (int i = 0; i < panel.getChildCount(); i++) {
                panel.getChildAt(i).setOnClickListener(click);
            }
            return panel;
        }
    }

    /** Wraps the app's adapter so that each row carries its menu; positions are the app's. */
    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            } else {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row = new MenuRow(parent.getContext(), content, menu);
            }
            row.position = position;
            row.setMenuOpen(position == openPosition);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
