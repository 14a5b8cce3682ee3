/*
 * Binds Information rows into custom_row views. The font is applied when a view is created, and a
 * pressed/normal icon pair is built on each bind. A tap goes to left or right according to side,
 * and those switch on the row's title text, so a title with no matching case does nothing. Most
 * rows open a link taken from string resources through view(). Log Out clears the Parse session
 * and the "status" pref, then starts ActivityLogin in a fresh task.
 */
package com.galbevia.tiktalk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.ActivityLogin;

import java.util.List;

/**
 * The rows of a drawer: icon and title, the black icon while pressed. A tap does what the row's
 * title says; side is "left" or "right", for the drawer the rows belong to.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    private List<Information> data;
    private Context context;
    /**
     * Compared with "left" exactly; any other value, "right" included, sends taps to right().
     */
    private String side;

    public MyAdapter(Context context, List<Information> data, String side) {
        this.context = context;
        this.data = data;
        this.side = side;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_row, parent, false);
        // Done once per created view; recycled views keep the font when they are rebound.
        FontHelper.applyFont(context, view, "Font.ttf");
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Information current = data.get(position);
        holder.title.setText(current.title);
        StateListDrawable icon = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set below matches
        // every state, so the pressed entry must be added first or the black icon would never
        // show.
        icon.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(current.icon_id_black));
        icon.addState(new int[]{}, context.getResources().getDrawable(current.icon_id));
        holder.icon.setImageDrawable(icon);
        // The listener captures this position's row, and each rebind replaces it with a listener
        // for the new row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (side.equals("left"))
                    left(current.title);
                else
                    right(current.title);
            }
        });
    }

    private void left(String title) {
        // String cases compare with equals, so a title must match exactly, including case and
        // apostrophes, for its action to run.
        switch (title) {
            case "Terms and Conditions":
                view(context.getString(R.string.link_terms));
                break;
            case "Privacy Policy":
                view(context.getString(R.string.link_privacy));
                break;
            case "Legal":
                view(context.getString(R.string.link_legal));
                break;
            case "Help":
                view(context.getString(R.string.link_help));
                break;
            case "Feedback":
                // ACTION_SENDTO with a mailto: URI goes to apps that handle email, with the
                // feedback address filled in.
                context.startActivity(new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + context.getString(R.string.feedback_email))));
                break;
            case "Log Out":
                ParseUser.logOut();
                // Clearing "status" undoes the write made at log-in.
                context.getSharedPreferences("SHAREDPREF", Context.MODE_PRIVATE).edit().putBoolean("status", false).commit();
                Intent login = new Intent(context, ActivityLogin.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so Back from the login screen
                // cannot return to the signed-in screens.
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(login);
                break;
            case "Exit":
                ((Activity) context).finish();
                break;
        }
    }

    private void right(String title) {
        switch (title) {
            case "Invite your friends":
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_text));
                // The share sheet is titled with the row's own title.
                context.startActivity(Intent.createChooser(share, title));
                break;
            case "Rate Tik Talk":
                // The package name is appended to the market_uri string to form the link for this
                // app.
                view(context.getString(R.string.market_uri) + context.getPackageName());
                break;
            case "Follow Us on Twitter":
                view(context.getString(R.string.link_twitter));
                break;
            case "Like Us on Facebook":
                view(context.getString(R.string.link_facebook));
                break;
            case "Visit Google+ page":
                view(context.getString(R.string.link_gplus));
                break;
            case "Follow Us on Instagram":
                view(context.getString(R.string.link_instagram));
                break;
            case "Pin it":
                view(context.getString(R.string.link_pinterest));
                break;
            case "Developer's Website":
                view(context.getString(R.string.link_developer));
                break;
        }
    }

    /**
     * Shared by the link rows; the resource string is parsed as given.
     */
    private void view(String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Holds the title and icon views, looked up once per created row and reused on every bind.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.listIcon);
        }
    }
}
