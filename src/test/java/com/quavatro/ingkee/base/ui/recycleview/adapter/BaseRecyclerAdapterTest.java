package com.quavatro.ingkee.base.ui.recycleview.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Subclasses name their holder factory in one of five ways; every name must be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRecyclerAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ViewGroup parent = new FrameLayout(context);
    private final BaseRecycleViewHolder holder = new BaseRecycleViewHolder(new View(context));

    private abstract static class Adapter extends BaseRecyclerAdapter {
        Adapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        }
    }

    @Test
    public void holderFromFirstAndLastNameInTheChain() {
        BaseRecyclerAdapter first = new Adapter(context) {
            @Override
            public BaseRecycleViewHolder onCreateHolder(ViewGroup group, int viewType) {
                return holder;
            }
        };
        BaseRecyclerAdapter last = new Adapter(context) {
            @Override
            public BaseRecycleViewHolder onCreateItemViewHolder(ViewGroup group, int viewType) {
                return holder;
            }
        };
        for (BaseRecyclerAdapter adapter : new BaseRecyclerAdapter[]{first, last}) {
            assertSame(holder, adapter.onCreateViewHolder(parent, 1));
            assertSame(holder, adapter.createItemHolder(parent, 1));
        }
    }

    @Test
    public void missingHolderBecomesBlankHolderNotNull() {
        BaseRecyclerAdapter none = new Adapter(context) {
        };
        assertNotNull(none.onCreateViewHolder(parent, 7).itemView);
    }
}
