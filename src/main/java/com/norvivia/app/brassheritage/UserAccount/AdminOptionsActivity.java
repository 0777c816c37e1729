/*
 * Lists fixed admin actions as tappable text rows. loadEntries fills entryArrayList before the
 * adapter is attached. Each Entry carries its own click callback, which setUpView binds to the
 * whole row. Of the three rows, only "Manage Admins" does anything: it opens AllAgentsActivity
 * with role ADMIN.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.Entry;

import java.util.ArrayList;

public class AdminOptionsActivity extends ManagedActivity {

    /**
     * Final and shared with the adapter, so it is refilled in place by loadEntries rather than
     * replaced.
     */
    final ArrayList<Entry> entryArrayList=new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_options);
        ListView listView=findViewById(R.id.listView);
        setTitle("Admin Options");
        loadEntries();
        listView.setAdapter(dynamicListAdapter=new DynamicListAdapter(entryArrayList,this) {
            @Override
            public View setUpView(View view, Object item, int position) {
                Entry e= (Entry) item;
                TextView textView=view.findViewById(R.id.textView);
                textView.setText(e.getText());
                // The click is bound to the whole row view and runs the entry's own callback, so
                // each row acts independently.
                view.setOnClickListener(v->e.onSideClick());
                return view;
            }

            @Override
            public int getView(int position, Object item) {
                return R.layout.admin_entry_layout;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return false;
            }
        });
    }

    private void loadEntries(){
        // Clearing first lets loadEntries run again without duplicating rows.
        entryArrayList.clear();
        entryArrayList.add(new Entry("General Assessments", 0).setOnSideClickListener(() -> {

        }));
        entryArrayList.add(new Entry("View All Schools", 0).setOnSideClickListener(() -> {

        }));
        entryArrayList.add(new Entry("Manage Admins",0).setOnSideClickListener(()->{
            viewUsers("ADMIN");
        }));
    }

    /**
     * AllAgentsActivity reads "role" to choose its title, the user type it fetches and the role it
     * grants.
     */
    private void viewUsers(String type){
        Intent intent=new Intent(this,AllAgentsActivity.class);
        intent.putExtra("role",type);
        startActivity(intent);
    }
}
