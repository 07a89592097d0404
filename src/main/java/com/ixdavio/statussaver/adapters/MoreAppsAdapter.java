/*
 * Lists promoted apps by name and logo in a RecyclerView. A tap first logs an "App_Click" custom
 * event carrying the app's name. It then opens the app's link with an ACTION_VIEW intent. Binding
 * and the tap handler both read moreappsList by position.
 */
package com.ixdavio.statussaver.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.models.MOREAPPS;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, and rows are indexed straight into it.
     */
    private ArrayList<MOREAPPS> moreappsList;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView more_app_name;
        private final SimpleDraweeView iv_more_app;

        public ViewHolder(View itemView) {
            super(itemView);
            more_app_name = itemView.findViewById(R.id.more_app_name);
            iv_more_app = itemView.findViewById(R.id.iv_more_app);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition() is read twice in this handler, once for the event name
                    // and once for the link. Both reads must point at the same entry for the log
                    // to match the app opened.
                    Answers.getInstance().logCustom(new CustomEvent("App_Click")
                            .putCustomAttribute("Name", moreappsList.get(getAdapterPosition()).getAppName()));
                    Uri uri = Uri.parse(moreappsList.get(getAdapterPosition()).getAppLink());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the link's URI. Catching it shows a long toast instead of crashing the tap.
                    try {
                        context.startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public MoreAppsAdapter(Context context, ArrayList<MOREAPPS> moreappsList) {
        this.context = context;
        this.moreappsList = moreappsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_app_row_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MOREAPPS moreapps = moreappsList.get(position);
        holder.more_app_name.setText(moreapps.getAppName());
        // The drawee view fetches and shows the logo itself, so binding only passes the value
        // along.
        holder.iv_more_app.setImageURI(moreapps.getAppLogo());
    }

    @Override
    public int getItemCount() {
        return moreappsList.size();
    }

}
