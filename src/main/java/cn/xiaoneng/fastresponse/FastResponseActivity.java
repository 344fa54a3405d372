/*
 * Lists fast responses as plain text rows. onCreate shows an empty list and fetches the response
 * groups for the current site, template and ntid on a pool thread. Back on the UI thread, it
 * flattens every group's responses into the adapter's backing list. A tap sends that row's text
 * with sendTextMsg and closes the screen.
 */
package cn.xiaoneng.fastresponse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.settings.NFastResponseBean;
import cn.xiaoneng.settings.NFastResponseChildren;
import cn.xiaoneng.settings.SettingsManager;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Agent side (clientType 1): lists the template's fast responses; tapping one sends it.
 */
public class FastResponseActivity extends Activity implements AdapterView.OnItemClickListener {

    private final List<String> responses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, responses);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        // The template and user ids are read on the UI thread before the task starts, so the
        // background work uses fixed values.
        final String templateId = GlobalUtilFactory.getGlobalUtil().templateId;
        final String userId = SDKCoreManager.getInstance().getNtid();
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // A null result, or a group with no fastResponses, adds nothing to the list.
                final List<NFastResponseBean> groups = SettingsManager.getInstance()
                        .getFastRespones(GlobalUtilFactory.siteId, templateId, userId);
                // responses backs the adapter and is changed only on the UI thread, followed by
                // notifyDataSetChanged, as ArrayAdapter expects.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (groups != null) {
                            for (NFastResponseBean group : groups) {
                                if (group.fastResponses != null) {
                                    for (NFastResponseChildren item : group.fastResponses) {
                                        responses.add(item.response);
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes responses directly, which matches the rows because the adapter
        // shows that same list in order.
        NSDKMsgUtils.getInstance().sendTextMsg(responses.get(position));
        finish();
    }
}
