/*
 * Shows a RecyclerView card for each post in a ContactInfo list and lets the current user like or
 * dislike it. onBindViewHolder fills a card and wires three click handlers. The replies handler
 * opens the Replies screen for the post id. The up and down arrows flip the in-memory flags,
 * adjust the counter text, swap the icons and call up or down. Those two methods look the post up
 * in the Parse Posts class and toggle the user's name in its likes or dislikes array in the
 * background. The screen changes at once, without waiting for the save.
 */
package com.galbevia.tiktalk.cards;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.activities.Replies;
import com.galbevia.tiktalk.utils.FontHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    /**
     * Owned by the caller; the adapter reads it by index. Tapping an arrow updates the upstatus
     * and downstatus flags of these items but not their up and down strings, so a rebound card
     * shows the new flags with the originally loaded counts.
     */
    private List<ContactInfo> contactList;
    /**
     * Username of the user logged in when the adapter is built. up and down add or remove exactly
     * this string in the post arrays, and FragmentHome matches the same username when it sets the
     * flags.
     */
    String user=ParseUser.getCurrentUser().getUsername();
    Context context;

    public ContactAdapter(Context ctx,List<ContactInfo> contactList) {
        this.contactList = contactList;
        this.context=ctx;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder contactViewHolder, int i) {

        // A fresh set of listeners is attached on every bind, each capturing this item and this
        // holder, so a recycled holder acts only on the post it currently shows.
        final ContactInfo ci = contactList.get(i);
        contactViewHolder.txtRatingDown.setText(ci.up);
        if (ci.downstatus)
            contactViewHolder.vDown.setImageResource(R.drawable.disliked);
        else contactViewHolder.vDown.setImageResource(R.drawable.dislike);
        if (ci.upstatus)
            contactViewHolder.vUp.setImageResource(R.drawable.liked);
        else contactViewHolder.vUp.setImageResource(R.drawable.like);
        // attachment is null when the post has no file; GONE then removes the image's space from
        // the card, and otherwise Picasso fetches the URL into it.
        if (ci.attachment != null) {
            contactViewHolder.vAttachment.setVisibility(View.VISIBLE);
            Picasso.with(context).load(ci.attachment).into(contactViewHolder.vAttachment);
        } else contactViewHolder.vAttachment.setVisibility(View.GONE);


        // The click handlers parse these texts back with Integer.parseInt, so they must stay plain
        // decimal numbers, as FragmentHome builds them.
        contactViewHolder.txtRatingDown.setText(ci.down);
        contactViewHolder.txtRatingUp.setText(ci.up);
        contactViewHolder.vTime.setText(ci.time);
        contactViewHolder.vReplies.setText(ci.replies);
        contactViewHolder.vHandle.setText(ci.handle);
        contactViewHolder.vTitle.setText(ci.name);
        // The post id is written into tv here and read back from it when the replies view is
        // tapped.
        contactViewHolder.tv.setText(ci.objectId);
        contactViewHolder.vReplies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replies receives the post id under the objectId extra, taken from the tv text
                // rather than from ci.
                Intent intent = new Intent(context, Replies.class);
                intent.putExtra("objectId", contactViewHolder.tv.getText().toString().trim());
                context.startActivity(intent);
            }
        });
        // Dislike tap: a standing like is withdrawn first, then the dislike toggles. Example:
        // liked, 5 up, 2 down; the tap calls up(ci) and shows 4 up, sets downstatus from false to
        // true, shows 3 down, and down(ci) adds the user on the server.
        contactViewHolder.vDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ci.upstatus) {
                    up(ci);
                    ci.upstatus = false;
                    contactViewHolder.txtRatingUp.setText("" + (Integer.parseInt(contactViewHolder.txtRatingUp.getText().toString().trim()) - 1));
                    contactViewHolder.vUp.setImageResource(R.drawable.like);
                }
                if (ci.downstatus) {
                    ci.downstatus = false;
                    contactViewHolder.txtRatingDown.setText("" + (Integer.parseInt(contactViewHolder.txtRatingDown.getText().toString().trim()) - 1));
                    contactViewHolder.vDown.setImageResource(R.drawable.dislike);
                } else {
                    ci.downstatus = true;
                    contactViewHolder.txtRatingDown.setText("" + (Integer.parseInt(contactViewHolder.txtRatingDown.getText().toString().trim()) + 1));
                    contactViewHolder.vDown.setImageResource(R.drawable.disliked);
                }
                // down runs on every tap because the server toggle flips membership, mirroring the
                // local flip just made.
                down(ci);
            }
        });
        // Mirror of the down handler: an active dislike is withdrawn first, with down called only
        // inside that branch, then the like toggles and up always runs.
        contactViewHolder.vUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ci.downstatus) {
                    ci.downstatus = false;
                    contactViewHolder.txtRatingDown.setText("" + (Integer.parseInt(contactViewHolder.txtRatingDown.getText().toString().trim()) - 1));
                    contactViewHolder.vDown.setImageResource(R.drawable.dislike);
                    down(ci);
                }
                if (ci.upstatus) {
                    ci.upstatus = false;
                    contactViewHolder.txtRatingUp.setText("" + (Integer.parseInt(contactViewHolder.txtRatingUp.getText().toString().trim()) - 1));
                    contactViewHolder.vUp.setImageResource(R.drawable.like);
                } else {
                    ci.upstatus = true;
                    contactViewHolder.txtRatingUp.setText("" + (Integer.parseInt(contactViewHolder.txtRatingUp.getText().toString().trim()) + 1));
                    contactViewHolder.vUp.setImageResource(R.drawable.liked);
                }
                up(ci);
            }
        });


    }


    /**
     * Fetches the post by objectId in the background and toggles user in its likes array, writing
     * likesCount as the array size after the change. Example: likes [a, b] without user becomes
     * [a, b, user] with likesCount 3. The toggle follows the stored array, not ci.upstatus, so
     * screen and server agree only while the loaded flags match the stored arrays. A failed query
     * or no matching row leaves the post unchanged.
     */
    private void up(final ContactInfo ci) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts");
        query.whereEqualTo("objectId", ci.objectId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        ParseObject p = list.get(0);

                        List<Object> ary_users = null;
                        //Primarily check to see if the list already exists - if so store it
                        if (p.getList("likes") != null) {
                            ary_users = p.getList("likes");
                        }
                        //check if the list exists
                        if (ary_users != null) {
                            //Toggle the user: remove if already present, otherwise add
                            if (ary_users.contains(user)) {
                                ary_users.remove(user);
                                p.put("likes", ary_users);
                                p.put("likesCount", ary_users.size());
                                p.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {

                                    }
                                });


                            } else {
                                ary_users.add(user);
                                p.put("likes", ary_users);
                                p.put("likesCount", ary_users.size());
                                p.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                    }
                                });
                            }

                        } else {
                            //Initial
                            p.addUnique("likes", user);
                            // No array exists yet: addUnique creates it holding just user, so the
                            // count is set straight to 1.
                            p.put("likesCount", 1);
                            p.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                }
                            });
                        }


                    }
                }

            }
        });
    }

    /**
     * Same toggle on the dislikes array. Unlike up, no count field is written, so readers take the
     * number from the array size, as FragmentHome does.
     */
    private void down(final ContactInfo ci) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts");
        query.whereEqualTo("objectId", ci.objectId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        ParseObject p = list.get(0);

                        List<Object> ary_users = null;
                        //Primarily check to see if the list already exists - if so store it
                        if (p.getList("dislikes") != null) {
                            ary_users = p.getList("dislikes");
                        }
                        //check if the list exists
                        if (ary_users != null) {
                            //Toggle the user: remove if already present, otherwise add
                            if (ary_users.contains(user)) {
                                ary_users.remove(user);
                                p.put("dislikes", ary_users);
                                p.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {

                                    }
                                });


                            } else {
                                ary_users.add(user);
                                p.put("dislikes", ary_users);
                                p.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                    }
                                });
                            }

                        } else {
                            //Initial
                            p.addUnique("dislikes", user);
                            p.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                }
                            });
                        }


                    }
                }

            }
        });
    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_layout, viewGroup, false);
        // The font is applied once per inflated card, not on every bind, since holders are reused.
        FontHelper.applyFont(context, itemView, "Font.ttf");
        return new ContactViewHolder(itemView);
    }

    /**
     * Caches the card's subviews once per inflated view so binds don't repeat findViewById.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtRatingUp;
        protected TextView txtRatingDown;
        protected TextView vTitle;
        protected TextView vTime;
        protected TextView vHandle;
        protected TextView vReplies;
        protected TextView tv;
        protected ImageView vUp, vDown, vAttachment;

        public ContactViewHolder(View v) {
            super(v);
            txtRatingUp = (TextView) v.findViewById(R.id.txtRatingUp);
            txtRatingDown = (TextView) v.findViewById(R.id.txtRatingDown);
            vTitle = (TextView) v.findViewById(R.id.tvTitle);
            vTime = (TextView) v.findViewById(R.id.txtTime);
            vHandle = (TextView) v.findViewById(R.id.txtHandle);
            vReplies = (TextView) v.findViewById(R.id.txtReply);
            tv = (TextView) v.findViewById(R.id.textViewObjId);
            vUp = (ImageView) v.findViewById(R.id.imageViewArrow_up);
            vDown = (ImageView) v.findViewById(R.id.imageViewArrow_down);
            vAttachment = (ImageView) v.findViewById(R.id.imageViewAttachment);
        }
    }
}
